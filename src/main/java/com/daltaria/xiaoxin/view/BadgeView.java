package com.daltaria.xiaoxin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * 未读数角标: a small text badge laid over a target view. The target is put into a FrameLayout
 * that takes its place in the parent, and the badge sits in the same frame at the chosen position.
 * show() makes it visible; with no background of its own it gets a rounded badge in the badge
 * background colour.
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMarginH;
    private int badgeMarginV;
    private int badgeColor = Color.RED;

    public BadgeView(Context context) {
        this(context, (AttributeSet) null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeView(Context context, View target) {
        super(context);
        init();
        applyTo(target);
    }

    private void init() {
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        int padding = dip(5);
        setPadding(padding, 0, padding, 0);
        // The badge stays hidden until show() is called.
        setVisibility(GONE);
    }

    private void applyTo(View target) {
        ViewParent parent = target.getParent();
        // Without a ViewGroup parent the badge is never attached, and later position calls do
        // nothing.
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        int index = group.indexOfChild(target);
        // A view can have only one parent, so the target is removed before it goes into the frame.
        group.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        // The frame takes the target's index and layout params, so the parent's layout is
        // unchanged. The target then fills the frame.
        group.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The badge is added after the target, so it is drawn on top.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        applyPosition();
    }

    public void show() {
        // The rounded background is built only on the first show() without a background. Colors
        // set later do not change it.
        if (getBackground() == null) {
            float r = dip(8);
            // The eight values are the x and y radii of the four corners. An 8dp radius on the
            // 16dp minimum height makes a circle or pill.
            float[] radii = new float[8];
            Arrays.fill(radii, r);
            ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
            drawable.getPaint().setColor(badgeColor);
            setBackgroundDrawable(drawable);
        }
        setMinWidth(dip(16));
        setMinHeight(dip(16));
        applyPosition();
        setVisibility(VISIBLE);
    }

    public void setBadgePosition(int layoutPosition) {
        badgePosition = layoutPosition;
        applyPosition();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        // Margins are given in dp and stored in pixels.
        badgeMarginH = dip(horizontal);
        badgeMarginV = dip(vertical);
        applyPosition();
    }

    public void setBadgeBackgroundColor(int badgeColor) {
        this.badgeColor = badgeColor;
    }

    private void applyPosition() {
        // This does nothing until the badge sits in a FrameLayout. show() and the setters call it
        // again.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                lp.setMargins(0, 0, 0, 0);
                break;
            case POSITION_TOP_RIGHT:
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
                break;
        }
        setLayoutParams(lp);
    }

    private int dip(float dp) {
        // Adding 0.5 rounds to the nearest pixel. For example, 5dp at density 1.5 gives 7.5 + 0.5,
        // which becomes 8px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
