// Stand-in for the EZVIZ demo's device verify code prompt (com.videogo.ui.util.VerifyCodeInput):
// a dialog with one input; 确定 hands the typed code to the listener.
package com.videogo.ui.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

public class VerifyCodeInput {

    public interface VerifyCodeInputListener {
        void onInputVerifyCode(String verifyCode);
    }

    public static Dialog VerifyCodeInputDialog(Context context, final VerifyCodeInputListener listener) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHint("设备验证码");
        return new AlertDialog.Builder(context)
                .setTitle("请输入设备验证码")
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onInputVerifyCode(input.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
