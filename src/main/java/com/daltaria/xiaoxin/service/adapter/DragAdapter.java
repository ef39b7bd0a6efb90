/*
 * Feeds a drag-sortable grid of service items, four per row, backed by channelList; deleted items
 * move to otherServiceItemList. Slots 5 and 6 are fixed: they are drawn as icon-only squares and
 * cannot be reordered, and both reorderItems and the delete handler shuffle neighbours so those
 * slots keep their items. The last item in channelList is never deleted and carries a badge
 * derived from the other list. Reorders and deletes set isSwapOrDelete, and saveChannel writes
 * both lists through ServiceItemManager only while that flag is set. Badge flags change in memory
 * through showNewsIcon and hideNewsIcon, and hiding also updates the cache.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.manager.ServiceItemManager;
import com.daltaria.xiaoxin.model.ServiceItem;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.UserPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {

    private Context context;
    private ImageView delet_icon;
    /**
     * 是否显示底部的ITEM
     */
    private boolean isItemShow = false;
    public int count = 0;

    /**
     * 控制删除图标是否显示
     */
    boolean isVisible = true;
    /**
     * Shares the list passed to the constructor; setData clears and refills this same list, and
     * deletes remove from it.
     */
    public ArrayList<ServiceItem> channelList = new ArrayList<>();
    public List<ServiceItem> otherServiceItemList = new ArrayList<>();
    private TextView item_text;
    private ImageView item_icon;
    private ImageView new_icon;
    private LinearLayout item_layout;
    /**
     * 要删除的position
     */
    public int remove_position = -1;

    private boolean isCancel = false;
    /**
     * Position of the cell hidden during a drag, set through setHideItem; -1 hides nothing.
     */
    private int mHidePosition = -1;
    /**
     * Position whose delete icon plays the shrink animation; set by reorderItems or
     * setCurrentPosition, and reset to -1 after the animation or a delete.
     */
    private int thisPosition = -1;
    /**
     * Side of each square cell in pixels, a quarter of the screen width, e.g. 270 on a
     * 1080-pixel-wide screen.
     */
    private int width = 0;
    /**
     * Slots 5 and 6 hold fixed items: reorderItems refuses to move them and getView draws them
     * without text.
     */
    private int[] ignorePosition = new int[]{5, 6};

    private boolean isDeleteIconShow = false;
    private boolean isDragFinish = false;
    /**
     * The shrink animation runs only while channelList holds more than this many items.
     */
    private int totalCount = 10;
    /**
     * Created with no looper argument, so posted refreshes run on the thread that built the
     * adapter.
     */
    private Handler handler = new Handler();
    private String userId;

    public DragAdapter() {
    }

    public DragAdapter(Context context, ArrayList<ServiceItem> channelList, List<ServiceItem> otherServiceItemList) {
        this.context = context;
        this.channelList = channelList;
        this.otherServiceItemList = otherServiceItemList;
        width = CommonTools.getScreenWidth(context) / 4;
        userId = UserPreference.getInstance(context).getUid();
    }

    public void setIsDragFinish(boolean isDragFinish) {
        this.isDragFinish = isDragFinish;
    }

    public int getListCount() {
        return channelList.size();
    }

    @Override
    public int getCount() {
        // Rounds the item count up to full rows of four, e.g. 10 items give ceil(2.5) * 4 = 12
        // cells; the two extra cells get null from getItem and render empty.
        return (int) (Math.ceil(channelList.size() / 4.0) * 4);
    }

    @Override
    public ServiceItem getItem(int position) {
        // Padding cells past the list end get null.
        if (position < channelList.size()) {
            if (channelList != null && channelList.size() != 0)
                return channelList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Set by reorders and deletes; saveChannel writes only while it is true, so a call with no
     * prior change writes nothing.
     */
    protected boolean isSwapOrDelete = false;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh view is inflated on every call rather than reusing convertView, and the widget
        // fields are overwritten with this cell's widgets.
        View view = LayoutInflater.from(context).inflate(R.layout.subscribe_category_item, null);
        item_text = (TextView) view.findViewById(R.id.text_item);
        item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
        item_icon = (ImageView) view.findViewById(R.id.text_icon);
        delet_icon = (ImageView) view.findViewById(R.id.delet_icon);
        new_icon = (ImageView) view.findViewById(R.id.new_icon);
        final ServiceItem channel = getItem(position);
        // Only real items are bound; padding cells keep the bare inflated layout with no text,
        // icon or listener.
        if (position < channelList.size()) {

            // The dragged item's original cell stays invisible until setIsDragFinish(true) is
            // called.
            if (position == mHidePosition && !isDragFinish) {
                view.setVisibility(View.INVISIBLE);
            }
            // Only movable slots get the selector background.
            if (!CommonTools.containValue(ignorePosition, position) && position <= channelList.size()) {
                item_layout.setBackgroundResource(R.drawable.service_selector_color);
            }

            item_text.setText(channel.getAppName());
            // A remote icon URL takes precedence over the bundled resource id.
            if (!CommonTools.isEmpty(channel.getAppIconUrl())) {
                LoadingImgUtil.loadimg(channel.getAppIconUrl(), item_icon, null, false);
            } else {
                item_icon.setImageResource(channel.getAppIconResId());
            }

            // Fixed slots show the icon at full cell size and drop the label.
            if (CommonTools.containValue(ignorePosition, position)) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item_icon.getLayoutParams();
                lp.width = width;
                lp.height = width;
                item_icon.setLayoutParams(lp);
                item_text.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item_layout.getLayoutParams();
            lp.width = width;
            lp.height = width;
            item_layout.setLayoutParams(lp);

            delet_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.e("delet_icon.setOnClickListener");
                    isSwapOrDelete = true;
                    thisPosition = -1;
                    // For positions 0 to 4, removal would shift the fixed items out of slots 5 and
                    // 6, so they are rotated first. With a5, a6, a7 at 5 to 7, swapping 6,7 then
                    // 5,6 gives a7, a5, a6, and the removal then slides them to a7 at 4 and a5, a6
                    // at 5 and 6. With fewer than eight items the first swap throws, the catch
                    // leaves the list untouched, and no save happens here.
                    if (position <= 4) {
                        // The last item is never removed; it holds the badge summed from the other
                        // list.
                        if (position != channelList.size() - 1) {
                            try {
                                // 将已删除的item移到固定应用最后一个位置保存在下方其他应用中
                                Collections.swap(channelList, 6, 7);
                                Collections.swap(channelList, 5, 6);
                                saveItem(channelList.get(position));
                                channelList.remove(position);//删除频道列表里的数据
                                // All remaining items are unselected, so no delete icon stays
                                // shown after a removal.
                                for (int i = 0; i < channelList.size(); i++) {//无论点击的是头部的哪一项，都会将所有item的选中状态取消
                                    getItem(i).selected = false;
                                }
                                delet_icon.setVisibility(View.GONE);
                                // The removed item was just added to otherServiceItemList, so its
                                // own flag counts too: any flagged item there turns on the last
                                // item's badge.
                                boolean isHasNew = false;
                                for (ServiceItem service : otherServiceItemList) {
                                    if (service.getIsHasNew() > 0) {
                                        isHasNew = true;
                                        break;
                                    }
                                }
                                if (isHasNew) {
                                    channelList.get(channelList.size() - 1).setIsHasNew(1);
                                }
                                notifyDataSetChanged();
                                // Persists at once, because isSwapOrDelete was set at the start of
                                // the click.
                                saveChannel();//也要保存
                                return;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        if (position != channelList.size() - 1) {//因为是在position有值的情况下才执行此方法，所以删除按钮不会在最后一项显示，仅仅是防止其他情况导致程序出错吧
                            try {
                                // For positions past 4, the item is removed without the rotation.
                                saveItem(channelList.get(position));
                                channelList.remove(position);
                                for (int i = 0; i < channelList.size(); i++) {//无论点击的是头部的哪一项，都会将所有item的选中状态取消
                                    getItem(i).selected = false;
                                }
                                boolean isHasNew = false;
                                for (ServiceItem service : otherServiceItemList) {
                                    if (service.getIsHasNew() > 0) {
                                        isHasNew = true;
                                        break;
                                    }
                                }
                                if (isHasNew) {
                                    channelList.get(channelList.size() - 1).setIsHasNew(1);
                                }
                                notifyDataSetChanged();
                                saveChannel();
                                return;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            });

            // item显示删除图标
            if (getItem(position).selected && getCount() > channelList.size() - 1 && position != (channelList.size() - 1)) { //可点击的服务需要显示

                // A selected item that is not the last shows its delete icon and selected state;
                // the last item always has its icon hidden.
                delet_icon.setVisibility(View.VISIBLE);
                item_layout.setSelected(true);
            } else if (position == channelList.size() - 1) {//省事的方法
                delet_icon.setVisibility(View.GONE);
            }

            // 隐藏正在被拖拽的item
            if (remove_position == position) {
                // The cell at remove_position is drawn without its label.
                item_text.setText("");
            }

            if (position == thisPosition && isDeleteIconShow && channelList.size() > totalCount) {

                // Right after a reorder or setCurrentPosition, the delete icon at thisPosition is
                // shown and shrunk from full size to nothing around its centre over one second.
                // fillAfter holds it at zero size, and the end callback resets thisPosition so
                // later redraws do not replay it.
                delet_icon.clearAnimation();
                delet_icon.setVisibility(View.VISIBLE);
                ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        thisPosition = -1;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                delet_icon.startAnimation(animation);
            }

            // Any nonzero flag shows the new dot, including a summed count above 1 on the last
            // item.
            if (channel.getIsHasNew() == 0) {
                new_icon.setVisibility(View.GONE);
            } else {
                new_icon.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public void saveItem(ServiceItem channel) {
        // Appends without checking for an existing copy.
        otherServiceItemList.add(channel);
    }


    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        // Out-of-range positions and moves into or out of slots 5 and 6 are ignored, and
        // isSwapOrDelete is not set.
        if (oldPosition < 0 || newPosition < 0 || oldPosition >= channelList.size() || newPosition >= channelList.size())
            return;
        if (CommonTools.containValue(ignorePosition, oldPosition) || CommonTools.containValue(ignorePosition, newPosition))
            return;
        isSwapOrDelete = true;
        // getView uses this to play the delete-icon animation on the dropped cell.
        thisPosition = newPosition; //设置当前可见部分对应的position
        if (oldPosition >= 0 && oldPosition <= channelList.size() - 1) {
            ServiceItem temp = channelList.get(oldPosition);
            // Items between the two positions shift one step toward oldPosition, jumping over
            // slots 5 and 6 with a swap between 4 and 7. Moving 3 to 7 on a0..a7: swap 3,4 gives
            // a0 a1 a2 a4 a3 a5 a6 a7, swap 4,7 gives a0 a1 a2 a4 a7 a5 a6 a3, slots 5 and 6 are
            // skipped, and a3 ends at 7.
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    try {//当布局刷新后position是5位置时，拖上去就会出错了
                        if (i == 4) {
                            Collections.swap(channelList, i, i + 3);
                        } else {
                            if (!CommonTools.containValue(ignorePosition, i)) {
                                Collections.swap(channelList, i, i + 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (oldPosition > newPosition) {

                // Mirror of the forward pass: moving 7 to 3 swaps 7 with 4, skips 6 and 5, then
                // swaps 4 with 3, giving a0 a1 a2 a7 a3 a5 a6 a4.
                for (int i = oldPosition; i > newPosition; i--) {
                    try {
                        if (i == 7) {
                            Collections.swap(channelList, i, i - 3);
                        } else {
                            if (!CommonTools.containValue(ignorePosition, i)) {
                                Collections.swap(channelList, i, i - 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Writes the dragged item into its target slot, where the swaps had already placed it
            // in both cases traced above.
            channelList.set(newPosition, temp);
        }
    }

    // 显示新消息提醒
    public void showNewsIcon(String type) {

        // Only the first item whose name matches is checked. If it is already flagged, the method
        // returns without a refresh; if no name matches, a refresh is still posted.
        for (ServiceItem item : channelList) {
            if (item.getAppName().equals(type)) {
                if (item.isHasNew > 0) {
                    // 已经存在就不用再显示
                    return;
                } else {
                    item.isHasNew = 1;
                    break;
                }
            }
        }
        // Posting runs the refresh on the thread that created the adapter rather than on the
        // caller's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 用与首页更新服务状态
     */
    public void showNewsIcon(String[] functionNames) {
        // Empty names are skipped. For each name, the first unflagged item with that name is set
        // to 1, so a duplicate name after an already flagged item still gets flagged; a refresh is
        // always posted, even when nothing changed.
        for (String functionName : functionNames) {
            if (TextUtils.isEmpty(functionName)) continue;
            for (ServiceItem item : channelList) {
                if (item.getAppName().equals(functionName)) {
                    if (item.isHasNew == 0) {
                        item.isHasNew = 1;
                        break;
                    }
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }


    // 隐藏新消息提醒
    public void hideNewsIcon(String type) {

        // Clears the first matching item's flag in memory and in the cached row selected by its id
        // and the current userId. If that first match is already clear, the method returns without
        // a refresh.
        for (ServiceItem item : channelList) {
            if (item.getAppName().equals(type)) {
                if (item.isHasNew == 0) {
                    // 已经隐藏就不用再隐藏
                    return;
                } else {
                    item.isHasNew = 0;
                    ContentValues cv = new ContentValues();
                    cv.put("isHasNew", 0);
                    ServiceItemManager.getInstance(context).updateCache(cv, "ID = ? and userId = ?", new String[]{"" + item.getId(), userId});
                    break;
                }
            }
        }
        // Unlike showNewsIcon, this refresh runs directly on the calling thread.
        notifyDataSetChanged();
    }

    public void hideAllNewsIcon() {
        int flag = 0;
        for (ServiceItem item : channelList) {
            // Only flags equal to 1 are cleared, so a last item holding a summed count above 1
            // keeps its badge; the counter limits the refresh to cases where something changed.
            if (item.isHasNew == 1) {
                item.isHasNew = 0;
                ContentValues cv = new ContentValues();
                cv.put("isHasNew", 0);
                ServiceItemManager.getInstance(context).updateCache(cv, "ID = ? and userId = ?", new String[]{"" + item.getId(), userId});
                flag++;
            }
        }
        if (flag > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * 设置频道列表
     */
    public void setData(ArrayList<ServiceItem> applist, ArrayList<ServiceItem> otherlist) {
        // Refills the existing lists instead of replacing them, so references taken in the
        // constructor see the new data. applist must not be empty, since the last item's index
        // would then be -1.
        channelList.clear();
        channelList.addAll(applist);
        otherServiceItemList.clear();
        otherServiceItemList.addAll(otherlist);
        // The last app item's flag becomes the sum from getMsgCount.
        channelList.get(channelList.size() - 1).setIsHasNew(getMsgCount(otherlist));
        notifyDataSetChanged();
    }

    /**
     * 获取消息数量
     */
    private int getMsgCount(ArrayList<ServiceItem> otherAppList) {
        // Sums the other apps' flags, e.g. flags 1, 0, 1 give 2.
        int endMsgCount = 0;
        for (int i = 0; i < otherAppList.size(); i++) {
            endMsgCount += otherAppList.get(i).getIsHasNew();
        }

        return endMsgCount;
    }


    @Override
    public void setHideItem(int hidePosition) {
        // Refreshes at once so the hidden cell disappears from the grid.
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

    @Override
    public void setClickItem(int clickPosition) {

    }

    public void setCurrentPosition(int position) {
        this.thisPosition = position;
    }

    public void setisDeleteIconShow(boolean isDeleteIconShow) {
        this.isDeleteIconShow = isDeleteIconShow;
    }

    public boolean isDeleteIconShow() {
        return isDeleteIconShow;
    }

    /**
     * 获取是否可见
     */
    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }


    /**
     * 显示放下的ITEM
     */
    public void setShowDropItem(boolean show) {
        isItemShow = show;
    }

    public void setIsCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    // 保存数据
    public void saveChannel() {
        // Writes only after a reorder or delete, and clears the flag first, so repeated calls save
        // once per change.
        if (isSwapOrDelete) {
            isSwapOrDelete = false;
            ServiceItemManager.getInstance(context).deleteAndInsertData(channelList, otherServiceItemList, userId);
        }
    }
}
