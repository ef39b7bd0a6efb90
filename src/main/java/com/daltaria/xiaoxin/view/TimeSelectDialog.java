package com.daltaria.xiaoxin.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.service.main.TimeWheelMain;

import java.util.Calendar;

/**
 * 时间选择对话框: year, month, day, hour and minute wheels (TimeWheelMain) starting at the current
 * time, with 取消 and 确定. 确定 hands the chosen time to makeSure as "yyyy-MM-dd HH:mm"; closing
 * the dialog is left to the listener.
 */
public class TimeSelectDialog extends Dialog {

    public interface onDialogButtonClickListener {
        void cancel();

        void makeSure(String time);
    }

    private onDialogButtonClickListener listener;

    public TimeSelectDialog(Context context) {
        super(context, R.style.textDialogStyle);
        // Inflated without a root, so the XML root's layout_ sizes are dropped; the width comes
        // from the window attributes below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_time_select, null);
        final TimeWheelMain wheelMain = new TimeWheelMain(view);
        wheelMain.screenheight = context.getResources().getDisplayMetrics().heightPixels;
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, as initDateTimePicker expects.
        wheelMain.initDateTimePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button closes the dialog. With no listener they do nothing, and only
                // back or an outside touch closes it.
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        view.findViewById(R.id.make_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getTime() gives "yyyy-MM-dd HH:mm:00"; the seconds are left off.
                    String time = wheelMain.getTime();
                    listener.makeSure(time.substring(0, time.lastIndexOf(":")));
                }
            }
        });
        setContentView(view);
        // Closing by an outside touch does not call listener.cancel().
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // The window may be null. When it is not, the dialog sits at the bottom at full screen
        // width.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    public void setOnDialogButtonClickListener(onDialogButtonClickListener listener) {
        this.listener = listener;
    }
}
