/*
 * A GridView that lets the user long-press a cell, lift a floating copy of it into its own window,
 * and drag it to reorder the items held by a DragAdapter. On each ACTION_DOWN, onTouchEvent clears
 * any selection and calls setOnIteClickListener, which records downPos and installs a long-click
 * listener. That listener posts startDrag, and a non-null dragImageView then routes ACTION_MOVE
 * through onDragItem, onSwapItem and animateReorder. ACTION_UP runs onStopDrag and onDrop, which
 * save the order. downPos tracks the dragged item's current index across swaps, and mAnimationEnd
 * blocks a new swap while neighbours are still sliding.
 */
package com.daltaria.xiaoxin.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.ServiceItem;
import com.daltaria.xiaoxin.service.adapter.DragAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DataTools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * Positions here are adapter indices. In service mode the last adapter item is held fixed, as are
 * the indices in ignorePosition, and neither can be dragged or swapped into.
 */
public class DragGrid extends GridView {

    private static final int speed = 20;

    /**
     * Set to the long-pressed position. Together with a non-null dragImageView it decides whether
     * touch events are treated as a drag.
     */
    public int dragPosition;
    private int dropPosition;
    private int holdPosition;
    private int startPosition;
    private int itemHeight;
    private int itemWidth;
    /**
     * item总数
     */
    private int itemTotalCount;
    /**
     * 每行item的数目
     */
    private int nColumns = 3;
    /**
     * item行数
     */
    private int nRows;
    /**
     * Cells in the last, partial row, computed at long press. For example, 10 items in 3 columns
     * give par1 3, Remainder 1 and nRows 4.
     */
    private int Remainder;
    /**
     * 窗口管理者
     */
    private WindowManager windowManager = null;
    /**
     * 窗口的布局参数
     */
    private WindowManager.LayoutParams windowParams = null;
    /**
     * The floating copy attached to the WindowManager. Non-null means a drag is in progress, and
     * onTouchEvent branches on that.
     */
    private View dragImageView = null;
    /**
     * 用户按下的X,Y坐标  相对于界面
     */
    public int downX;
    public int downY;
    /**
     * 用户按下后拖动的X,Y坐标  相对于窗口
     */
    public int windowX;
    public int windowY;
    /**
     * Offset of the touch point inside the pressed cell, so the floating copy keeps the same grip
     * under the finger. For example, a touch at x 130 over a cell whose left edge is 100 gives 30,
     * so a raw x of 400 places the window at 370.
     */
    private int win_view_x;
    private int win_view_y;
    /**
     * 是否正在移动
     */
    private boolean isMoving = false;
    /**
     * 震动
     */
    private Vibrator mVibrator;

    /**
     * 拖动变化的倍数
     */
    private double dragScale = 1.2;
    /**
     * Grid水平之间的间隔
     */
    private int mHorizontalSpacing = 15;
    /**
     * Grid垂直之间的间隔
     */
    private int mVerticalSpacing = 15;
    /**
     * 编辑模式下是否晃动
     */
    private boolean mWobbleInEditMode = false;
    /**
     * Grid是否处于编辑模式
     */
    private boolean mIsEditMode = false;
    /**
     * 保存用户点击下去原位置X，Y的坐标
     */
    int dragOffsetX;
    int dragOffsetY;
    /**
     * The real grid cell made invisible while its floating copy is dragged.
     */
    private View dragItemView = null;

    /**
     * 自定义的换位动画
     */
    Animation moveAnimation;

    /**
     * 动画是否结束
     */
    private boolean mAnimationEnd = true;

    private String LastAnimationID;

    /**
     * Set to 0 when a long press selects an item and to 1 after a swap.
     */
    public int change = -1;
    public int changeOne = -1;

    /**
     * init needs the context, and ctx is stored only after it returns.
     */
    public DragGrid(Context context) {
        super(context);
        init(context);
        ctx = context;
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        ctx = context;
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        ctx = context;
    }

    /**
     * Converts mHorizontalSpacing from dp to px in place, so it expects to run once per instance.
     * It also caches the screen width, which sizes the drag image.
     */
    public void init(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mHorizontalSpacing = DataTools.dip2px(context, mHorizontalSpacing);
        screenWidth = CommonTools.getScreenWidth(context);
    }

    /**
     * The position under the previous touch event. It is handed to the adapter before being
     * refreshed, so the adapter sees the last event's position, not this one's.
     */
    int clickPos = -1;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // The cast means the grid only works with a DragAdapter.
        final DragAdapter mDragAdapter = (DragAdapter) getAdapter();
        mDragAdapter.setClickItem(clickPos);
        clickPos = pointToPosition((int) ev.getX(), (int) ev.getY());
        // No drag is active. On DOWN, any selection is reset; on MOVE and UP, the parent may
        // intercept again, so an enclosing scroll container can scroll.
        if (dragImageView == null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    windowX = (int) ev.getX();
                    downY = (int) ev.getY();
                    windowY = (int) ev.getY();
                    // For example, a height of 500 px gives borders at 100 and 400.
                    mDownScrollBorder = getHeight() / 5;
                    mUpScrollBorder = getHeight() * 4 / 5;

                    // changeOne becomes 1 only if some item was selected. The delete icons are
                    // then hidden and the grid is redrawn only in that case, not on every press.
                    changeOne = 0;
                    for (int position = 0; position < mDragAdapter.getListCount(); position++) {
                        wasSelected = mDragAdapter.getItem(position).selected;
                        if (wasSelected)
                            changeOne = 1;
                        mDragAdapter.getItem(position).selected = false;
                    }
                    if (changeOne == 1) {
                        mDragAdapter.setisDeleteIconShow(false);
                        mDragAdapter.notifyDataSetChanged();
                    }
                    // Records downPos and, for draggable cells, installs the long-click listener
                    // that starts a drag.
                    setOnIteClickListener(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    windowX = (int) ev.getX();
                    downY = (int) ev.getY();
                    windowY = (int) ev.getY();
                    mDownScrollBorder = getHeight() / 5;
                    mUpScrollBorder = getHeight() * 4 / 5;

                    changeOne = 0;
                    for (int position = 0; position < mDragAdapter.getListCount(); position++) {
                        wasSelected = mDragAdapter.getItem(position).selected;
                        if (wasSelected)
                            changeOne = 1;
                        mDragAdapter.getItem(position).selected = false;
                    }
                    if (changeOne == 1) {
                        mDragAdapter.setisDeleteIconShow(false);
                        mDragAdapter.notifyDataSetChanged();
                    }
                    setOnIteClickListener(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Stops the parent from taking over the gesture mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mDragAdapter.setIsDragFinish(false);
                    //拖动item
                    onDragItem(x, y, (int) ev.getRawX(), (int) ev.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                    // The floating copy is removed first, then the drop at downPos, the dragged
                    // item's latest index, is committed and saved.
                    onStopDrag();
                    onDrop(downPos);
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        // The GridView's own handling must still run, because its long-press detection is what
        // fires the listener that starts a drag.
        return super.onTouchEvent(ev);
    }

    /**
     * 界面隐藏时停止拖拽，移除拖动的镜像
     */
    public void stopWhenHidden() {
        if (dragImageView != null) {
            onStopDrag();
            onDrop(downPos);
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * 拖动item
     */
    private void onDragItem(int moveX, int moveY, int rawx, int rawy) {
        // Raw screen coordinates are used because the floating window is positioned against the
        // whole screen.
        windowParams.x = rawx - win_view_x;
        windowParams.y = rawy - win_view_y;
        windowManager.updateViewLayout(dragImageView, windowParams); // 更新镜像的位置
        // Uses view-local coordinates, because pointToPosition works in the grid's own space.
        onSwapItem(moveX, moveY);
    }

    private int downPos = -1;

    /**
     * 交换item
     */
    private void onSwapItem(int moveX, int moveY) {
        //获取我们手指移动到的那个item position
        final int tempPosition = pointToPosition(moveX, moveY);
        // In service mode count is listCount - 1, which keeps the trailing item from being a swap
        // target.
        int count = 0;

        DragAdapter mDragAdapter = (DragAdapter) getAdapter();

        if (isServiceFragment) {
            count = mDragAdapter.getListCount() - 1;
        } else {
            count = mDragAdapter.getListCount();
        }

        // A swap needs the finger over a different real cell, any previous reorder animation
        // finished, and a target that is neither ignored nor at or beyond count.
        if (tempPosition != downPos && tempPosition != INVALID_POSITION) {
            if (mAnimationEnd) {
                if (!CommonTools.containValue(ignorePosition, tempPosition) && tempPosition < count) {// 被忽略的position不予理睬 即不能交换
                    mDragAdapter.setisDeleteIconShow(true);
                    // The adapter data moves at once. The cell now at tempPosition is hidden,
                    // because the floating copy stands in for it.
                    mDragAdapter.reorderItems(downPos, tempPosition);
                    //刷新变色
                    for (int flag2 = 0; flag2 < mDragAdapter.getListCount(); flag2++) {
                        mDragAdapter.getItem(flag2).selected = false;
                    }
                    change = 1;
                    mDragAdapter.setHideItem(tempPosition);

                    final ViewTreeObserver observer = getViewTreeObserver();
                    // The animation is deferred to the next pre-draw, after the adapter change has
                    // been laid out, so the children already sit in their new slots and can be
                    // animated back from their old ones.
                    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed first so the callback runs only once.
                            observer.removeOnPreDrawListener(this);
                            animateReorder(downPos, tempPosition);
                            downPos = tempPosition;
                            return true;
                        }
                    });

                }
            }
        }
    }

    /**
     * Reorder animations started by animateReorder. The 100 is only an initial capacity.
     */
    private ArrayList<AnimatorSet> animatorSets = new ArrayList<>(100);

    /**
     * Cancels running sets before a new one starts, so two sets never drive the same translation
     * properties at once.
     */
    private void clearAnimationSet() {
        for (AnimatorSet object : animatorSets) {
            object.cancel();
        }
        animatorSets.clear();
    }

    /**
     * Each cell between the old and new positions has moved one slot in the adapter. It is drawn
     * starting at its old slot's offset and animated back to zero. Wrapping is computed for rows
     * of 4.
     */
    private void animateReorder(int oldPosition, int newPosition) {
        LogUtil.i("animateReorder");
        clearAnimationSet();
        boolean isForward = newPosition > oldPosition;
        List<Animator> resultList = new LinkedList<Animator>();
        int count = 0;
        DragAdapter mDragAdapter = (DragAdapter) getAdapter();
        if (isServiceFragment) {
            count = mDragAdapter.getListCount() - 1;
        } else {
            count = mDragAdapter.getListCount();
        }

        // Forward drag: the view now at pos came from pos+1, one width to the right, unless pos+1
        // starts a row. For example, old 2 and new 5 give pos 3, where (3+1)%4 == 0, so it starts
        // from (-3w, +h), the first column of the next row.
        if (isForward) {
            for (int pos = oldPosition; pos < newPosition; pos++) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                // Ignored positions, the trailing item at count, and off-screen cells (null view)
                // are skipped.
                if (!CommonTools.containValue(ignorePosition, pos) && pos != count && view != null) {
                    if ((pos + 1) % 4 == 0) {
                        resultList.add(createTranslationAnimations(view, -view.getWidth() * 3, 0, view.getHeight(), 0));
                    } else {
                        resultList.add(createTranslationAnimations(view, view.getWidth(), 0, 0, 0));
                    }
                }
            }
        } else {
            // Backward drag: the view at pos came from pos-1, one width to the left, unless pos
            // starts a row. For example, old 5 and new 1 give pos 4, which starts from (+3w, -h),
            // the last column of the row above.
            for (int pos = oldPosition; pos > newPosition; pos--) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                if (!CommonTools.containValue(ignorePosition, pos) && pos != count && view != null) {
                    if ((pos + 4) % 4 == 0) {
                        resultList.add(createTranslationAnimations(view, view.getWidth() * 3, 0, -view.getHeight(), 0));
                    } else {
                        resultList.add(createTranslationAnimations(view, -view.getWidth(), 0, 0, 0));
                    }
                }
            }
        }
        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        // Over these 180 ms the listener holds mAnimationEnd false, which gates onSwapItem.
        resultSet.setDuration(180);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                mAnimationEnd = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimationEnd = true;
            }

        });
        animatorSets.add(resultSet);
        resultSet.start();
    }

    /**
     * Animates translationX and translationY together from the start offsets to the end offsets,
     * in pixels relative to the view's laid-out position.
     */
    private AnimatorSet createTranslationAnimations(View view, float startX, float endX,
                                                    float startY, float endY) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX", startX, endX);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY);
        return animSetXY;
    }

    /**
     * 放下item，刷新并保存排序
     */
    private void onDrop(int clickPos) {
        LogUtil.i("onDrop");
        dropPosition = clickPos;
        final DragAdapter mDragAdapter = (DragAdapter) getAdapter();
        mDragAdapter.setShowDropItem(true);
        if (dropPosition != -1) {
            mDragAdapter.notifyDataSetChanged();  // 更新gridview
            mDragAdapter.saveChannel();
        }
    }

    private boolean wasSelected = false;
    /**
     * Default unmovable indices, replaced by setIgnorePosition. They are checked at long press, at
     * swap time and when choosing views to animate.
     */
    private int[] ignorePosition = {5, 6};
    /**
     * Threshold for the delete badge: it appears only when the list holds more items than this.
     */
    private int totalCount = 10;
    /**
     * When true, the last adapter item cannot be dragged or swapped into.
     */
    private boolean isServiceFragment = true;
    private int screenWidth = 0;

    /**
     * Despite its name, this installs a long-click listener, replacing the previous one on each
     * qualifying press. A press on a locked cell installs nothing, which leaves any earlier
     * listener in place; that is why the listener itself rechecks downPos and position.
     */
    public void setOnIteClickListener(MotionEvent ev) {

        downX = (int) ev.getX();
        windowX = (int) ev.getX();
        downY = (int) ev.getY();
        windowY = (int) ev.getY();
        downPos = pointToPosition(downX, downY);

        final DragAdapter mDragAdapter = (DragAdapter) getAdapter();

        // Outside service mode count stays -1, which equals INVALID_POSITION, so a press outside
        // any cell installs no listener.
        int count = -1;
        if (isServiceFragment) {
            count = mDragAdapter.getListCount() - 1;
        }
        if (downPos != count && !CommonTools.containValue(ignorePosition, downPos)) {//不可编辑区域
            setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                    LogUtil.i("onItemLongClick");
                    if (CommonTools.containValue(ignorePosition, downPos))
                        return false;
                    if (mDragAdapter == null)
                        return false;

                    if (mDragAdapter.getItem(position) == null)
                        return false;

                    // In service mode the trailing item refuses the drag. The item is selected and
                    // its delete badge shown only above totalCount items; otherwise the drag
                    // proceeds without selection. Other modes show the add badge instead.
                    if (isServiceFragment) {
                        if (position >= mDragAdapter.getListCount() - 1) {
                            return false;
                        } else if (mDragAdapter.getListCount() > totalCount) {
                            if (mDragAdapter.getItem(downPos) != null) {
                                mDragAdapter.getItem(downPos).selected = true;
                                change = 0;
                                view.findViewById(R.id.delet_icon).setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (mDragAdapter.getItem(downPos) != null) {
                            mDragAdapter.getItem(downPos).selected = true;
                            change = 0;
                            view.findViewById(R.id.add_icon).setVisibility(View.VISIBLE);
                        }
                    }

                    // ev is the DOWN event captured when the listener was installed, so these are
                    // press coordinates, not long-press ones.
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    startPosition = position;
                    dragPosition = position;
                    itemHeight = view.getHeight();
                    itemWidth = view.getWidth();
                    itemTotalCount = getCount();
                    // Row count by ceiling division over nColumns.
                    int par1 = itemTotalCount / nColumns;
                    Remainder = itemTotalCount % nColumns;
                    if (Remainder != 0)
                        nRows = par1 + 1;
                    else
                        nRows = par1;

                    if (dragPosition != AdapterView.INVALID_POSITION) {
                        win_view_x = windowX - view.getLeft();
                        win_view_y = windowY - view.getTop();
                        // Difference between screen and view coordinates at the press.
                        dragOffsetX = (int) (ev.getRawX() - x);
                        dragOffsetY = (int) (ev.getRawY() - y);
                        dragItemView = view;

                        // Posting runs startDrag after this callback returns, on the thread that
                        // created the Handler.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                ServiceItem serviceItem = mDragAdapter.getItem(position);
                                if (serviceItem == null)
                                    return;

                                // Buzzes for 50 ms, hides the real cell, and attaches the floating
                                // copy at the raw press point. The adapter then hides the drop
                                // cell until onDrop shows it again.
                                mVibrator.vibrate(50);
                                dragItemView.setVisibility(View.INVISIBLE);
                                DragGrid.this.startDrag(getDragView
                                        (serviceItem, mDragAdapter.getListCount()), (int)
                                        ev.getRawX(), (int) ev.getRawY());

                                hideDropItem();
                                isMoving = false;
                            }
                        });
                        requestDisallowInterceptTouchEvent(true);
                        // Returning true consumes the long press, so no item click follows it.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 创建拖动的镜像
     */
    public void startDrag(View view, int x, int y) {
        // Any existing floating copy is removed first, so at most one is ever attached.
        onStopDrag();
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = x - win_view_x;
        windowParams.y = y - win_view_y;

        // A square of 1.2 quarters of the screen width; for example, 1080 px gives 324 px.
        windowParams.width = (int) (dragScale * screenWidth / 4);
        windowParams.height = (int) (dragScale * screenWidth / 4);

        // NOT_TOUCHABLE lets touches pass to the grid beneath, which keeps receiving MOVE and UP
        // events. LAYOUT_IN_SCREEN makes x and y screen-relative, matching getRawX and getRawY.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;// 透明
        windowParams.windowAnimations = 0;// 窗口所使用的动画设置
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(view, windowParams);
        dragImageView = view;
    }

    /**
     * Clearing dragImageView is what tells onTouchEvent the drag has ended.
     */
    private void removeDragImage() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * 停止拖动我们将之前隐藏的item显示出来，并将镜像移除
     */
    private void onStopDrag() {
        // dropPosition still holds the value from the last onDrop, since onDrop runs after this
        // method.
        DragAdapter mDragAdapter = (DragAdapter) getAdapter();
        View view = getChildAt(dropPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        mDragAdapter.setIsDragFinish(true);
        removeDragImage();
    }

    private int mDownScrollBorder;
    private int mUpScrollBorder;
    private Context ctx;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST size this large makes the grid measure every row at full height, for use
        // inside a scrolling parent. Shifting right by 2 keeps the value inside MeasureSpec's
        // 30-bit size field, since the top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private void hideDropItem() {
        ((DragAdapter) getAdapter()).setShowDropItem(false);
    }

    /**
     * The adapter is refreshed only when wobble is enabled.
     */
    public void stopEditMode() {
        mIsEditMode = false;
        requestDisallowInterceptTouchEvent(true);
        if (mWobbleInEditMode) {
            DragAdapter dragAdapter = (DragAdapter) getAdapter();
            dragAdapter.setIsCancel(false);
            dragAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置不可移动的position
     *
     * @param ignorePosition
     */
    public void setIgnorePosition(int[] ignorePosition) {

        this.ignorePosition = ignorePosition;
    }

    public void setIsServiceFragment(boolean isServiceFragment) {
        this.isServiceFragment = isServiceFragment;
    }

    /**
     * Inflates a detached copy of the item layout with no parent, because it goes into its own
     * window. It mirrors the cell's icon, name and new badge, and uses the same badge rule as the
     * long press.
     */
    private View getDragView(ServiceItem serviceItem, int listCount) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.subscribe_category_item, null);
        TextView item_text = (TextView) view.findViewById(R.id.text_item);
        ImageView item_icon = (ImageView) view.findViewById(R.id.text_icon);
        ImageView delet_icon = (ImageView) view.findViewById(R.id.delet_icon);
        ImageView add_icon = (ImageView) view.findViewById(R.id.add_icon);
        ImageView new_icon = (ImageView) view.findViewById(R.id.new_icon);

        item_icon.setImageResource(serviceItem.getAppIconResId());
        item_text.setText(serviceItem.getAppName());
        if (serviceItem.getIsHasNew() > 0)
            new_icon.setVisibility(View.VISIBLE);

        if (isServiceFragment) {//可编辑界面
            if (listCount > totalCount) {
                delet_icon.setVisibility(View.VISIBLE);
            }
        } else {//不可编辑界面
            add_icon.setVisibility(View.VISIBLE);
        }
        // A solid background keeps the translucent window from showing the grid through the copy.
        view.setBackgroundResource(R.color.select_white);

        return view;
    }

}
