// Stand-in for the IM demo layer's NotifyDialog: a message with OK (calls the listener) and
// Cancel, shown over the activity on screen (DialogHost). The fragment manager argument is
// accepted as the caller's host and not needed otherwise.
package com.tencent.qcloud.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class NotifyDialog {
    private AlertDialog dialog;

    public void show(String message, Object fragmentManager, DialogInterface.OnClickListener okListener) {
        Activity host = DialogHost.top();
        if (host == null) {
            return;
        }
        dialog = new AlertDialog.Builder(host)
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }
}
