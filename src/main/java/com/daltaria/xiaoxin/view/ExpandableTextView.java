/*
 * Shows text either clipped to a configured number of lines or in full, inside a vertical layout
 * whose toggle view switches between the two and animates the layout's height. Callers pass text
 * through a public setText overload, which picks one of two child text views (isNormal selects
 * mTvCommon, otherwise mTv), restores the collapsed state for a position from a shared
 * SparseBooleanArray and requests layout. The next onMeasure measures the text at unlimited lines,
 * leaves the toggle hidden if it fits, and otherwise records the full and collapsed heights and
 * shows the toggle. onClick turns those heights into an ExpandCollapseAnimation, and touches to
 * children are intercepted until it ends.
 */
package com.daltaria.xiaoxin.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = ExpandableTextView.class.getSimpleName();
    public MTextView mTv;//默认显示的文本控件
    public TextView mTvCommon;//展开显示的文本控件
    public TextView mButton; // Button to expand/collapse
    /**
     * Set by the private setText overloads and cleared in onMeasure, so the line-fitting
     * measurement runs once per new text rather than on every layout pass.
     */
    private boolean mRelayout;
    public boolean mCollapsed = true; // Show short version as default.
    /**
     * Measured height of this whole layout with the text clipped to mMaxCollapsedLines; onClick
     * animates back to it when collapsing.
     */
    private int mCollapsedHeight;
    /**
     * Height of the active text view measured with unlimited lines; onClick uses it to compute the
     * expanded target height.
     */
    private int mTextHeightWithMaxLines;
    private int mMaxCollapsedLines;
    private int mMarginBetweenTxtAndBottom;
    private int mAnimationDuration;
    private float mAnimAlphaStart;
    private boolean mAnimating;
    private OnExpandStateChangeListener mListener;
    /**
     * Shared per-position collapsed flags, written on every toggle and read by the public setText
     * overloads so a position keeps its state when text is bound again.
     */
    private SparseBooleanArray mCollapsedStatus;
    private int mPosition;
    /**
     * When false, onClick and setText clear the toggle's label instead of showing the expand or
     * collapse word.
     */
    private boolean showorhide; // 是否显示展开收起的开关
    private static final boolean SHOWORHIDE = true; // 默认显示

    private static final int MAX_COLLAPSED_LINES = 4; // 默认折叠的最大行数
    private static final int DEFAULT_ANIM_DURATION = 50; // 默认动画执行时长
    private static final float DEFAULT_ANIM_ALPHA_START = 0.7f; // 默认动画执行起始透明度

    boolean isNormal = false;
    private String expand = "展开";
    private String collapse = "收起";

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    /**
     * 初始化 getting custom attributes, etc.
     */
    private void init(AttributeSet attrs) {
        // Attributes are read by index 0 to 3 of the styleable, with the constants above as
        // defaults when an attribute is absent.
        final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        mMaxCollapsedLines = ta.getInt(0, MAX_COLLAPSED_LINES);
        mAnimationDuration = ta.getInt(1, DEFAULT_ANIM_DURATION);
        mAnimAlphaStart = ta.getFloat(2, DEFAULT_ANIM_ALPHA_START);
        showorhide = ta.getBoolean(3, SHOWORHIDE);
        ta.recycle();
        // Goes through the overridden setOrientation, which rejects anything but vertical.
        setOrientation(VERTICAL);
        // Starts hidden; the private setText overloads make it visible only for non-empty text.
        setVisibility(GONE);
    }

    public TextView getmTv() {
        return mTv;
    }

    /**
     * 初始化 获取内部文本控件
     */
    private void findViews() {
        mTv = (MTextView)findViewById(R.id.expandable_text);
        mTvCommon = (TextView)findViewById(R.id.expandable_text_common);
        if (null != mTv) {
            mTv.setIsExpandable(true);
        }

        mButton = (TextView)findViewById(R.id.expand_collapse);
        mButton.setText((mCollapsed) ? expand : collapse);
        mButton.setOnClickListener(this);
    }

    @Override
    public void setOrientation(int orientation) {
        if (HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onClick(View view) {
        // When the text fits in the collapsed line count, onMeasure leaves the toggle gone, so
        // clicks do nothing.
        if (mButton.getVisibility() != View.VISIBLE) {
            return;
        }
        if (showorhide) {
            mCollapsed = !mCollapsed;
                mButton.setText(mCollapsed ? expand : collapse);
        } else {

            mCollapsed = !mCollapsed;
            mButton.setText("");
        }

        if (mCollapsedStatus != null) {
            mCollapsedStatus.put(mPosition, mCollapsed);
        }

        mAnimating = true;//true 拦截事件

        // 开始动画
        Animation animation;
        if (mCollapsed) {
            if (isNormal) {
                // Collapses back to the collapsed height recorded by the last full onMeasure pass.
                animation = new ExpandCollapseAnimation(this, getHeight(), mCollapsedHeight);

            } else {
                animation = new ExpandCollapseAnimation(this, getHeight(), mCollapsedHeight);

            }
        } else {

            // Expanded target is the current height plus the growth of the text view. Example:
            // layout 200, full text 400, clipped text 120 gives 200 + 400 - 120 = 480.
            if (isNormal) {
                animation = new ExpandCollapseAnimation(this, getHeight(), getHeight() + mTextHeightWithMaxLines - mTvCommon.getMeasuredHeight());

            } else {

                animation = new ExpandCollapseAnimation(this, getHeight(), getHeight() + mTextHeightWithMaxLines - mTv.getMeasuredHeight());
            }
        }
        // Keeps the final transformation so the layout does not snap back to the start height when
        // the animation ends.
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Changing max lines at the start makes the text reflow to its final line count
                // while the height animates; the alpha is then dropped to mAnimAlphaStart and
                // faded back up each frame.
                try {
                    // 折叠时限制行数，展开时显示全部行
                    if (mCollapsed) {
                        if (isNormal) {
                            mTvCommon.setMaxLines(mMaxCollapsedLines);
                        } else {
                            mTv.setMaxLines(mMaxCollapsedLines);
                        }
                    } else if (isNormal) {
                        mTvCommon.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        mTv.setMaxLines(Integer.MAX_VALUE);
                    }
                    if (isNormal) {
                        applyAlphaAnimation(mTvCommon, mAnimAlphaStart);
                    } else {
                        applyAlphaAnimation(mTv, mAnimAlphaStart);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 清除动画并重置动画状态
                clearAnimation();
                // Re-enables touch delivery to children, which onInterceptTouchEvent blocks while
                // this is true.
                mAnimating = false;

                // 通知变更事件
                if (mListener != null) {
                    if (isNormal) {
                        // The listener receives true when the text is now expanded.
                        mListener.onExpandStateChanged(mTvCommon, !mCollapsed);
                    } else {
                        mListener.onExpandStateChanged(mTv, !mCollapsed);
                    }
                }

                // 折叠时显示文本头部
                if (null != mTvCommon && mCollapsed) {
                    // Posted so the scroll reset runs after the collapsed layout is applied,
                    // putting the first line back in view.
                    mTvCommon.post(new Runnable() {
                        @Override
                        public void run() {

                            mTvCommon.scrollTo(0, 0);
                        }
                    });
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Cancels any running expand or collapse before starting the new one.
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {

        // 动画执行时拦截所有事件
        return mAnimating;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Normal measurement when no new text has been set since the last full pass, or when
        // hidden.
        if (!mRelayout || getVisibility() == View.GONE) {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        mRelayout = false;

        // Setup with optimistic case
        // i.e. Everything fits. No button needed
        mButton.setVisibility(View.GONE);
        if (isNormal) {
            if (mTvCommon != null) {
                mTvCommon.setMaxLines(Integer.MAX_VALUE);
            }
        } else {
            if (mTv != null) {
                mTv.setMaxLines(Integer.MAX_VALUE);
            }
        }
        // Measure
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // If the text fits in collapsed mode, we are done.
        if (isNormal) {
            // Example: with 4 collapsed lines and text that wraps to 3, measurement stops here,
            // the toggle stays gone and the line-count callback receives 3.
            if (mTvCommon != null && mTvCommon.getLineCount() <= mMaxCollapsedLines) {
                if (getLineCount != null) {
                    getLineCount.getLine(mTvCommon.getLineCount());
                }
                return;
            }
        } else {
            if (mTv != null && mTv.getLineCounts() <= mMaxCollapsedLines) {
                if (getLineCount != null) {
                    getLineCount.getLine(mTv.getLineCounts());
                }
                return;
            }
        }

        // Saves the text height w/ max lines
        if (isNormal && mTvCommon != null) {
            // Recorded before the line limit is applied, so it is the full text height used by
            // onClick.
            mTextHeightWithMaxLines = mTvCommon.getMeasuredHeight();
        } else if (mTv != null) {
            mTextHeightWithMaxLines = mTv.getMeasuredHeight();
        }

        // 设置最大行动画后，找到折叠高度
        if (mTvCommon != null || mTv != null) {
            if (isNormal) {
                mTvCommon.setMaxLines(mMaxCollapsedLines);
            } else {
                mTv.setMaxLines(mMaxCollapsedLines);

            }
        }

        /*计算高度完毕 显示出展开按钮*/
        mButton.setVisibility(View.VISIBLE);
        if (getLineCount != null && (mTvCommon != null || mTv != null)) {
            if (isNormal) {
                getLineCount.getLine(mTvCommon.getLineCount());

            } else {
                getLineCount.getLine(mTv.getLineCounts());

            }
        }
        // Measures again with the line limit in place so the measured height is the collapsed
        // height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mCollapsedHeight = getMeasuredHeight();
        // A row bound as expanded goes back to all lines once the collapsed height is known.
        if (!mCollapsed && (mTvCommon != null || mTv != null)) {
            if (isNormal) {
                mTvCommon.setMaxLines(Integer.MAX_VALUE);
            } else {
                mTv.setMaxLines(Integer.MAX_VALUE);
            }
            // Re-measures so this pass sizes the layout for the full text when the restored state
            // is expanded.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        // 找到文本和底部间的margin
        if (mCollapsed && (mTvCommon != null || mTv != null)) {
            if (isNormal) {
                mTvCommon
                        .post(new Runnable() {

                            @Override
                            public void run() {
                                // Runs after layout, when the measured heights of this layout and
                                // the text view are final.
                                mMarginBetweenTxtAndBottom = getMeasuredHeight()
                                        - mTvCommon
                                        .getMeasuredHeight();

                            }
                        });
            } else {
                mTv.post(new Runnable() {

                    @Override
                    public void run() {
                        mMarginBetweenTxtAndBottom = getMeasuredHeight()
                                - mTv
                                .getMeasuredHeight();

                    }
                });
            }

            // Saves the collapsed height of this ViewGroup
            mCollapsedHeight = getMeasuredHeight();
        }

        // Re-registers the toggle's click handling after each full measurement pass.
        mButton.setOnClickListener(this);


    }

    /**
     * 展开或收起状态变化监听
     */
    public void setOnExpandStateChangeListener(
            @Nullable OnExpandStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * 设置展开或收起的文本内容
     */
    private void setText(@Nullable CharSequence text) {
        // Forces the next onMeasure to redo the fitting logic for the new text.
        mRelayout = true;
        if (null != mTv) {
            mTv.setMText(text);
            mTv.setVisibility(View.VISIBLE);
        }
        if (null != mTvCommon) {
            mTvCommon.setVisibility(View.GONE);
            mTvCommon.setText("");
        }
        // TextUtils.isEmpty treats null as empty, so null or empty text hides the whole view.
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /*
    文本展开状态设置
     */


    private void setText(@Nullable CharSequence text, boolean isNormal) {
        // Mirror of the other private setText: the content goes to mTvCommon while mTv is emptied
        // and hidden.
        mRelayout = true;
        if (null != mTv) {
            mTv.setText("");
            mTv.setVisibility(View.GONE);
        }
        if (null != mTvCommon) {
            mTvCommon.setVisibility(View.VISIBLE);
            mTvCommon.setText(text);
        }
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the TextView's content text for collapsed status. The {@code text}
     * will be re-layout.
     * 初始收起文本状态现在
     * 对文本实现折叠状态样式设置
     */
    public void setText(
            @Nullable CharSequence text,
            @NonNull SparseBooleanArray collapsedStatus, int position) {
        mCollapsedStatus = collapsedStatus;
        mPosition = position;
        // Positions with no stored flag default to collapsed.
        boolean isCollapsed = collapsedStatus.get(position, true);
        // Stops any animation left over from previous content before the state is replaced.
        clearAnimation();
        mCollapsed = isCollapsed;
        if (showorhide) {
            mButton.setText(mCollapsed ? expand : collapse);
        } else {
            mButton.setText("");
        }
        isNormal = false;
        setText(text);
        // 折叠状态动态设置TextView高度
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    /**
     * 对文本实现显示全部内容样式设置
     */
    public void setText(@Nullable CharSequence text,
                        @NonNull SparseBooleanArray collapsedStatus, int position, boolean isNormal) {
        // Stored before the private setText and requestLayout, because onMeasure and onClick
        // choose mTvCommon or mTv from this flag.
        this.isNormal = isNormal;
        mCollapsedStatus = collapsedStatus;
        mPosition = position;
        boolean isCollapsed = collapsedStatus.get(position, true);
        clearAnimation();
        mCollapsed = isCollapsed;
        if (showorhide) {
            mButton.setText(mCollapsed ? expand : collapse);
        } else {
            mButton.setText("");
        }
        setText(text, isNormal);
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    /**
     * Returns the TextView text content.
     * TextView中的文本内容
     */
    @Nullable
    public CharSequence getText() {
        // Reads mTv even when mTvCommon is the view being shown; returns an empty string when mTv
        // is absent.
        return null == mTv ? "" : mTv.getText();
    }

    /**
     * Resizes the target view each frame by writing its layout params height, and fades the text
     * from mAnimAlphaStart up to fully opaque alongside.
     */
    class ExpandCollapseAnimation extends Animation {
        private final View mTargetView;
        private final int mStartHeight;
        private final int mEndHeight;

        public ExpandCollapseAnimation(View view, int startHeight,
                int endHeight) {
            mTargetView = view;
            mStartHeight = startHeight;
            mEndHeight = endHeight;
            // Duration is taken from mAnimationDuration when the animation is constructed.
            setDuration(mAnimationDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear interpolation between the two heights; example: 200 to 480 at
            // interpolatedTime 0.5 gives 340.
            final int newHeight = (int) (mStartHeight + (mEndHeight - mStartHeight) * interpolatedTime);

            // The fade is skipped when the start alpha is exactly 1. Example: start 0.7 at time
            // 0.5 gives 0.7 + 0.5 * 0.3 = 0.85.
            if (Float.compare(mAnimAlphaStart, 1.0f) != 0) {
                float alpha = mAnimAlphaStart + interpolatedTime * (1.0f - mAnimAlphaStart);
                if (null != mTv) {
                    applyAlphaAnimation(mTv, alpha);
                }
                if (isNormal) {
                    applyAlphaAnimation(mTvCommon, alpha);
                }
            }
            mTargetView.getLayoutParams().height = newHeight;
            mTargetView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Tells the framework the animation changes the view's bounds, since it resizes through
         * layout params.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }


    private static boolean isPostHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean isPostLolipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void applyAlphaAnimation(View view, float alpha) {
        if (isPostHoneycomb()) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        final Resources resources = context.getResources();
        if (isPostLolipop()) {
            return resources.getDrawable(resId, (context.getTheme()));
        } else {
            return resources.getDrawable(resId);
        }
    }

    /**
     * 获取TextView测量高度
     */
    private static int getRealTextViewHeight(@NonNull MTextView textView) {
        return textView.getMeasuredHeight();
    }

    private boolean flag;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /*
    监听文字有几行 并做出相对相应处理
     */
    public void SetLine(GetLineCount getLineCount) {
        this.getLineCount = getLineCount;
    }

    private GetLineCount getLineCount;

    public interface GetLineCount {
        void getLine(int count);
    }


}
