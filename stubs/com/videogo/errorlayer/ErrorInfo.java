// Stand-in for the EZVIZ camera SDK's error report (com.videogo.errorlayer.ErrorInfo), carried as
// the obj of a play-failure message.
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;
}
