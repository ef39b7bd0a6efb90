// Stand-in for the IM SDK's TIMImageType (instant messaging; the SDK can't be had here).
package com.tencent.imsdk;

public enum TIMImageType {
    Original, Thumb, Large
}
