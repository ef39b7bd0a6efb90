package com.daltaria.xiaoxin.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

/**
 * 支付密码对话框: shows a title and the amount ("支付金额：" "12元"; label and amount may be empty)
 * over a 6-digit password field. When the sixth digit is typed, GetStrListener.getStrListener()
 * is called and getpasswordStr() returns the digits; the screen closes the dialog itself.
 */
public class PayDialog extends Dialog {
    /** Length of the pay password. */
    private static final int PASSWORD_LENGTH = 6;

    /**
     * Called each time the field text becomes exactly six characters; read the digits with
     * getpasswordStr() from inside the call.
     */
    public interface GetStrListener {
        void getStrListener();
    }

    private GetStrListener getStrListener;
    private final EditText passwordView;
    /**
     * Stays "" until six characters have been typed, and keeps the last full entry while the field
     * is edited again.
     */
    private String passwordStr = "";

    public PayDialog(Context context, String title, String label, String money) {
        super(context, R.style.commonDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_password, null);
        ((TextView) view.findViewById(R.id.pay_title)).setText(title);
        TextView labelView = (TextView) view.findViewById(R.id.pay_label);
        TextView moneyView = (TextView) view.findViewById(R.id.pay_money);
        labelView.setText(label);
        moneyView.setText(money);
        // Hides the parent of the label, which is the whole amount row, only when both label and
        // amount are empty.
        if (TextUtils.isEmpty(label) && TextUtils.isEmpty(money)) {
            ((View) labelView.getParent()).setVisibility(View.GONE);
        }
        passwordView = (EditText) view.findViewById(R.id.pay_password);
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting a digit and typing another brings the length back to six, so the
                // listener is called again with the new digits.
                if (s.length() == PASSWORD_LENGTH) {
                    passwordStr = s.toString();
                    // A listener set after the sixth digit is not called for that entry.
                    if (getStrListener != null) {
                        getStrListener.getStrListener();
                    }
                }
            }
        });
        view.findViewById(R.id.pay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        // A touch outside does not close the dialog; the close button and the back key still do.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            // Opens the keyboard together with the dialog so the digits can be typed at once.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public void setGetStrListener(GetStrListener getStrListener) {
        this.getStrListener = getStrListener;
    }

    /**
     * The six digits typed last.
     */
    public String getpasswordStr() {
        return passwordStr;
    }
}
