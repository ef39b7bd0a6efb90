package com.daltaria.xiaoxin.view.xxdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.daltaria.xiaoxin.R;

/**
 * A dialog over a layout: subclasses fill the layout in convert(holder). Chain fromBottom()
 * (sits at the bottom), fullWidth() or setWidthAndHeight(w, h), then showDialog() and
 * setCanceledOnTouchOutside(..); each returns the XXDialog. cancelDialog() / dismiss() close it.
 */
public abstract class XXDialog {
    private final Dialog mDialog;
    private final DialogViewHolder holder;

    public XXDialog(Context context, int layoutId) {
        holder = new DialogViewHolder(context, layoutId);
        mDialog = new Dialog(context, R.style.commonDialog);
        mDialog.setContentView(holder.getConvertView());
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        convert(holder);
    }

    public abstract void convert(DialogViewHolder holder);

    public XXDialog fromBottom() {
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        return this;
    }

    public XXDialog fullWidth() {
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return this;
    }

    public XXDialog setWidthAndHeight(int width, int height) {
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);
        return this;
    }

    public XXDialog showDialog() {
        mDialog.show();
        return this;
    }

    public XXDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void cancelDialog() {
        mDialog.cancel();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
