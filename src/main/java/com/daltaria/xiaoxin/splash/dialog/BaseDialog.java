package com.daltaria.xiaoxin.splash.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.util.CommonTools;

/**
 * 全屏活动弹窗：背景图（模糊的当前界面）上放一层内容，显示和消失时带动画
 */
public abstract class BaseDialog extends Dialog {

    protected Context context;
    /** 弹窗高度占屏幕高度的比例 */
    private float heightScale = 1f;
    /** 从弹窗高度中扣除的高度（像素） */
    private float realHeight = 0f;
    private Swing showAnim;
    private ZoomOutExit dismissAnim;
    private boolean isDismissing = false;
    private View lltool;

    public BaseDialog(Context context) {
        // The translucent no-title theme lets the blurred background image fill the screen under
        // the content layer.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
    }

    /**
     * @param bgView 背景图
     * @param lltool 内容层（R.id.x 关闭按钮，R.id.iv_activity 活动图片）
     */
    public abstract void onCreateView(ImageView bgView, View lltool);

    /** 显示前设置界面 */
    public abstract void setUiBeforShow();

    /** 弹窗离开窗口后调用 */
    public void onDetached() {
    }

    public void heightScale(float heightScale) {
        this.heightScale = heightScale;
    }

    public void realHeight(float realHeight) {
        this.realHeight = realHeight;
    }

    public void showAnim(Swing showAnim) {
        this.showAnim = showAnim;
    }

    public void dismissAnim(ZoomOutExit dismissAnim) {
        this.dismissAnim = dismissAnim;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_base_dialog, null);
        ImageView bgView = (ImageView) view.findViewById(R.id.iv_bg);
        lltool = view.findViewById(R.id.lltool);
        onCreateView(bgView, lltool);
        // Example: a 1920 px screen with heightScale 0.8 and realHeight 100 gives 1436 px. A
        // result of 0 or below falls back to MATCH_PARENT.
        int height = (int) (CommonTools.getScreenHeight(context) * heightScale - realHeight);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs every time the dialog is attached, so subclasses set up their UI again on each
        // show.
        setUiBeforShow();
        if (showAnim != null && lltool != null) {
            showAnim.playOn(lltool);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetached();
    }

    @Override
    public void dismiss() {
        // lltool is still null before onCreate, so dismissing a dialog that was never shown skips
        // the animation.
        if (dismissAnim == null || lltool == null) {
            super.dismiss();
            return;
        }
        // Repeated dismiss calls during the exit animation are ignored. The flag clears when the
        // animation ends.
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        dismissAnim.playOn(lltool, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isDismissing = false;
                // Calls Dialog.dismiss directly so this override is not entered again.
                BaseDialog.super.dismiss();
            }
        });
    }
}
