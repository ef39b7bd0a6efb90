// Stand-in for the IM demo layer's ListPickerDialog: a list of choices; a tap calls the listener
// with the index. Shown over the activity on screen (DialogHost); the fragment manager argument
// is accepted as the caller's host and not needed otherwise.
package com.tencent.qcloud.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ListPickerDialog {
    private AlertDialog dialog;

    public void show(String[] list, Object fragmentManager, DialogInterface.OnClickListener listener) {
        Activity host = DialogHost.top();
        if (host == null) {
            return;
        }
        dialog = new AlertDialog.Builder(host)
                .setItems(list, listener)
                .create();
        dialog.show();
    }
}
