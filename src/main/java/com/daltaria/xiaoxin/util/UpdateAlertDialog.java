/*
 * Builds three dialogs in the textDialogStyle theme, each from its own layout, with a title, body
 * text and one button whose click listener the caller supplies. The dialogs are returned without
 * being shown. Only the most recently built dialog is kept, in the single field of the shared
 * instance, so dialogDismiss closes only that one and each create call replaces the reference to
 * the previous dialog. The update dialog ignores back presses and outside touches, leaving the
 * button listener or dialogDismiss as the way to close it. The other two dialogs can be dismissed
 * normally.
 */
package com.daltaria.xiaoxin.util;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

public class UpdateAlertDialog {
    private static UpdateAlertDialog alertDialogUpdateManager = null;
    private Dialog alertDialog;

    /**
     * Created lazily on the first call and reused after that.
     */
    public static UpdateAlertDialog getInstance(){
        if(alertDialogUpdateManager==null){
            alertDialogUpdateManager = new UpdateAlertDialog();
        }
        return alertDialogUpdateManager;
    }


    /**
     * The content view is the view with id alertdialog found in the inflated tree.
     */
    public Dialog createAlertUpDateDialog(Context mContext,String tiltleMsg, String dialogContent, String okButtonContent, View.OnClickListener updateListener){
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_update_dialog, null);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.alertdialog);
        TextView tv_title = (TextView) view.findViewById(R.id.tvPromptMsg);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        Button btnSure = (Button) view.findViewById(R.id.btnSure);
        tv_content.setText(dialogContent);
        btnSure.setText(okButtonContent);
        tv_title.setText(tiltleMsg);
        //设置最大行数
        tv_content.setMaxLines(10);
        //设置文本的滚动
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Ten visible lines plus scrolling movement keep long text inside a fixed box instead of
        // stretching the dialog.
        tv_content.setVerticalScrollBarEnabled(true);
        btnSure.setOnClickListener(updateListener);
        alertDialog = new Dialog(mContext, R.style.textDialogStyle);
        // Back presses and outside touches are both blocked, so the dialog stays until the button
        // handler or dialogDismiss closes it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setContentView(layout);
        return alertDialog;
    }


    /**
     * cancel also fires any OnCancelListener the caller attached. Clearing the field makes a
     * second call do nothing.
     */
    public void dialogDismiss(){
        if(alertDialog!=null){
            alertDialog.cancel();
            alertDialog=null;
        }
    }

    /**
     * Built like the update dialog from the undo layout, without the line limit or scrolling, and
     * can be dismissed by back or outside touch.
     */
    public Dialog createAlertUndoDialog(Context mContext,String tiltleMsg, String dialogContent, String okButtonContent, View.OnClickListener updateListener){
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_undo_dialog, null);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.alertdialog);
        TextView tv_title = (TextView) view.findViewById(R.id.tvPromptMsg);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        Button btnSure = (Button) view.findViewById(R.id.btnSure);
        tv_content.setText(dialogContent);
        btnSure.setText(okButtonContent);
        tv_title.setText(tiltleMsg);
        btnSure.setOnClickListener(updateListener);
        alertDialog = new Dialog(mContext, R.style.textDialogStyle);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.setContentView(layout);
        return alertDialog;
    }

    /**
     * Same structure and cancel behaviour as the undo dialog, using the time range layout.
     */
    public Dialog createAlertTimeRangeDialog(Context mContext,String tiltleMsg, String dialogContent, String okButtonContent, View.OnClickListener updateListener){
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_time_range_dialog, null);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.alertdialog);
        TextView tv_title = (TextView) view.findViewById(R.id.tvPromptMsg);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        Button btnSure = (Button) view.findViewById(R.id.btnSure);
        tv_content.setText(dialogContent);
        btnSure.setText(okButtonContent);
        tv_title.setText(tiltleMsg);
        btnSure.setOnClickListener(updateListener);
        alertDialog = new Dialog(mContext, R.style.textDialogStyle);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.setContentView(layout);
        return alertDialog;
    }


}
