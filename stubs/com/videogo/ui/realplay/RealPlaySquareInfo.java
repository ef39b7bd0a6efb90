// Stand-in for the EZVIZ demo's public-stream ("square") info (com.videogo.ui.realplay.RealPlaySquareInfo).
package com.videogo.ui.realplay;

public class RealPlaySquareInfo {
    public String mCameraName;
    /** 0: the stream plays muted. */
    public int mSoundType;
}
