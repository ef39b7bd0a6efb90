// Stand-in for the IM SDK's TIMElemType (instant messaging; the SDK can't be had here).
package com.tencent.imsdk;

public enum TIMElemType {
    Invalid, Text, Image, Sound, Custom, Face
}
