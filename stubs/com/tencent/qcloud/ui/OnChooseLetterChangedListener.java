// Stand-in for the IM demo layer's OnChooseLetterChangedListener, told by SideBar.
package com.tencent.qcloud.ui;

public interface OnChooseLetterChangedListener {
    void onChooseLetter(String letter);

    void onNoChooseLetter();
}
