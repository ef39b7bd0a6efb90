/*
 * Binds a list of service items into square RecyclerView cells, each a quarter of the screen
 * width, and lets the user reorder them by dragging, remove them through a corner icon, and show
 * or clear per-item new-message badges. Removed items are moved into a second list. After a
 * deletion or a finished drag, both lists are handed to ServiceItemManager with the current user
 * id. The drag callback calls onStartDrag, then onMove for each step, then onFinishDrag, which
 * compares the drop position with the saved start to tell a press in place from a real move. Taps
 * and long presses are passed to an externally set listener.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.manager.ServiceItemManager;
import com.daltaria.xiaoxin.model.ServiceItem;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.MyItemTouchCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DragAdapterRVTwo extends RecyclerView.Adapter<DragAdapterRVTwo.MyViewHolder>
    implements   MyItemTouchCallback.ItemTouchAdapter{

    public int count = 0;
    /**
     * Items shown in the grid, in display order; getItemCount and every binding read from it, and
     * drag steps reorder it in place.
     */
    public List<ServiceItem> channelList = new ArrayList<>();
    /**
     * Items not shown; deleted items are inserted here just before its last element, and it is
     * saved alongside the shown list.
     */
    public List<ServiceItem> otherServiceItemList = new ArrayList<>();
    private  Context context;
    /**
     * Cell edge in pixels, a quarter of the screen width from CommonTools, used for both width and
     * height of each item layout.
     */
    private int width = 0;
    private String userId;
    private onAllDeleteListener listener;
    /**
     * Created with the adapter, so it is bound to the looper of the thread that constructed it;
     * showNewsIcon posts its refresh through it.
     */
    private Handler handler = new Handler();
    /**
     * Must be set before the user taps or long-presses a cell, because the bound listeners call it
     * without a null check.
     */
    public adapterClickListener adapterClickListener;
    public adapterClickListener getAdapterClickListener() {
        return adapterClickListener;
    }

    public void setAdapterClickListener(adapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }

    public void setOnAllDeleteListener(DragAdapterRVTwo.onAllDeleteListener listener) {
        this.listener = listener;
    }

    public interface adapterClickListener{
        void onClick(RecyclerView.ViewHolder viewHolder);
        void onLongPress(RecyclerView.ViewHolder viewHolder);
        void onDeleteClick();
    }

    public interface onAllDeleteListener{
        void onAllDelete();
    }
    /**
     * Leaves context null, and MyViewHolder reads the adapter's context, so holders can only be
     * created by an adapter built with the three-argument constructor.
     */
    public DragAdapterRVTwo() {
    }

    /**
     * Keeps the caller's list objects by reference; the second argument becomes the hidden list
     * and the third the shown one.
     */
    public DragAdapterRVTwo(Context context, List<ServiceItem> allChannelList, List<ServiceItem> channelList) {
        this.context = context;
        this.channelList = channelList;
        this.otherServiceItemList = allChannelList;
        width = CommonTools.getScreenWidth(context) / 4;
        userId = UserPreference.getInstance(context).getUid();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribe_category_item,parent,false);
        return new MyViewHolder(v);
    }

    /**
     * Inserts before the current last element, so the last entry of the hidden list stays last; on
     * an empty list the index is -1 and add throws.
     */
    public void saveItem(ServiceItem channel) {
        otherServiceItemList.add(otherServiceItemList.size() - 1, channel);
    }

    public void saveChannel() {
        ServiceItemManager.getInstance(context).deleteAndInsertData(otherServiceItemList, channelList, userId);
    }

    /**
     * Replaces the contents of both lists, not the list objects. It then gives the last shown item
     * a badge count equal to the sum of the hidden items' counts: hidden counts 2, 0 and 3 give it
     * 5. applist must be non-empty, or get(-1) throws.
     */
    public void setData(ArrayList<ServiceItem> applist, ArrayList<ServiceItem> otherlist) {
        channelList.clear();
        channelList.addAll(applist);
        otherServiceItemList.clear();
        otherServiceItemList.addAll(otherlist);
        channelList.get(channelList.size() - 1).setIsHasNew(getMsgCount(otherlist));
        notifyDataSetChanged();
    }

    /**
     * 统计其他应用的新消息数之和
     */
    private int getMsgCount(ArrayList<ServiceItem> otherAppList) {
        int endMsgCount = 0;
        for (int i = 0; i < otherAppList.size(); i++) {
            endMsgCount += otherAppList.get(i).getIsHasNew();
        }
        return endMsgCount;
    }

    /**
     * Adapter position recorded by onStartDrag; onFinishDrag compares the drop position with it.
     */
    int start = -1;

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ServiceItem channel = channelList.get(position);
        if (position <= channelList.size()) {
            holder.item_layout.setBackgroundResource(R.drawable.service_selector_color);
        }
        holder.item_text.setText(channel.getAppName());
        holder.item_icon.setImageResource(channel.getAppIconResId());
        // The cast requires item_layout to sit in a RelativeLayout in subscribe_category_item; the
        // cell is then forced square at the precomputed width.
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.item_layout.getLayoutParams();

        lp1.width = width;
        lp1.height = width;
        holder.item_layout.setLayoutParams(lp1);

        // Both branches are set because holders are recycled and must not keep the previous item's
        // state.
        if (channel.selected) {
            holder.add_icon.setVisibility(View.VISIBLE);
            holder.item_layout.setSelected(true);
        } else  {
            holder.add_icon.setVisibility(View.GONE);
            holder.item_layout.setSelected(false);
        }

        holder.add_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads getAdapterPosition at click time rather than the bound position, so the
                // correct item is moved even after earlier deletions or moves. Any exception, such
                // as from a -1 position, is caught and printed.
                try {
                    //删除按钮
                    saveItem(channelList.get(holder.getAdapterPosition()));
                    channelList.remove(holder.getAdapterPosition());
                    holder.add_icon.setVisibility(View.GONE);
                    notifyDataSetChanged();
                    //保存频道
                    saveChannel();//当前集合数据，刷新数据库
                    if (channelList.isEmpty() && listener != null) {
                        listener.onAllDelete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (channel.getIsHasNew() == 0) {
            holder.new_icon.setVisibility(View.GONE);
        } else {
            holder.new_icon.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                adapterClickListener.onLongPress(holder);
                Log.i("wxq","22222");
                // Returning true consumes the long press so the click listener does not also fire.
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterClickListener.onClick(holder);
            }
        });

    }

    /**
     * 显示新消息图标
     */
    public void showNewsIcon(String type){

        // Matches by app name and stops at the first hit. If that item already has a nonzero
        // count, the method returns without refreshing; otherwise it sets the count to 1. An
        // unmatched name still leads to a refresh.
        for (ServiceItem serviceItem : channelList) {
            if(serviceItem.getAppName().equals(type)){
                if(serviceItem.isHasNew > 0){
                    return;
                }
                serviceItem.isHasNew = 1;
                break;
            }
        }
        // The refresh is queued on the adapter's handler rather than run directly, so it executes
        // on that handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Clears the badge of the first item whose app name equals type and writes isHasNew = 0 to the
     * cached row matching its id and the current user. The grid is redrawn even when nothing
     * matched.
     */
    public void hideNewsIcon(String type){
        for (ServiceItem serviceItem : channelList) {
            if(serviceItem.getAppName().equals(type)){
                if(serviceItem.isHasNew == 0){

                }
                serviceItem.isHasNew = 0;
                ContentValues cv = new ContentValues();
                cv.put("isHasNew", 0);
                ServiceItemManager.getInstance(context).updateCache(cv, "ID = ? and userId = ?",
                        new String[]{serviceItem.getId() + "", userId});
                break;
            }
        }
        notifyDataSetChanged();
    }
    /**
     * 隐藏所有新消息图标
     */
    public void hideAllNewsIcon () {
        // Only counts of exactly 1 are cleared and written, so a larger summed count set by
        // setData is left as is; flag makes the redraw happen only when something changed.
        int flag = 0;
        for (ServiceItem serviceItem : channelList) {
            if(serviceItem.isHasNew == 1){
                serviceItem.isHasNew = 0;
                ContentValues cv = new ContentValues();
                cv.put("isHasNew", 0);
                ServiceItemManager.getInstance(context).updateCache(cv, "ID = ? and userId = ?",
                        new String[]{serviceItem.getId() + "", userId});
                flag++;
            }
        }

        if (flag > 0){
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }


    @Override
    public void onMove(int fromPosition, int toPosition, RecyclerView.ViewHolder viewHolder) {
        // Moves the item by swapping neighbours one step at a time, shifting those in between;
        // moving 1 to 3 in [A,B,C,D] gives [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(channelList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(channelList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onSwiped(int position) {
        // Removes from the shown list only and redraws; nothing is added to the hidden list or
        // saved here.
        channelList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void onFinishDrag(int position,RecyclerView.ViewHolder viewHolder) {
        // Dropped where it started: treated as a press, so the item is marked selected and its
        // delete icon shown.
        if(start == position){
            channelList.get(viewHolder.getLayoutPosition()).selected = true;
            ((DragAdapterRVTwo.MyViewHolder) viewHolder).add_icon.setVisibility(View.VISIBLE);
        }else {
            if (position != -1) {
                channelList.get(viewHolder.getLayoutPosition()).selected = false;
                // Moved elsewhere: the item is deselected and its delete icon shrinks to nothing
                // around its centre over 1000 ms; fillAfter keeps it shrunk until onAnimationEnd
                // hides it and redraws.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.0f, 1, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(1000);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((DragAdapterRVTwo.MyViewHolder) viewHolder).add_icon.setVisibility(View.GONE);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                ((DragAdapterRVTwo.MyViewHolder) viewHolder).add_icon.startAnimation(scaleAnimation);
            } else {
                // A drop position of -1 gets the same selected state as an in-place drop and is
                // redrawn at once.
                channelList.get(viewHolder.getLayoutPosition()).selected = true;
                ((DragAdapterRVTwo.MyViewHolder) viewHolder).add_icon.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }
        }
        // Runs on every path, so the item order after any drag is passed on for storage.
        saveChannel();
    }

    @Override
    public void onStartDrag(int position,RecyclerView.ViewHolder viewHolder) {
        start = position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView item_text; // 标题
        public LinearLayout item_layout;
        public int remove_position = -1;
        public ImageView item_icon; //  应用图标
        public ImageView add_icon; // 删除按钮
        public ImageView new_icon; // 是否有新消息

        public MyViewHolder(View itemView) {
            super(itemView);

            // Row height is a quarter of the default display width, matching the square item
            // layout sized in onBindViewHolder.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = width /4;
            itemView.setLayoutParams(layoutParams);

            item_text = (TextView) itemView.findViewById(R.id.text_item);
            item_layout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            item_icon = (ImageView) itemView.findViewById(R.id.text_icon);
            add_icon = (ImageView) itemView.findViewById(R.id.add_icon);
            new_icon = (ImageView) itemView.findViewById(R.id.new_icon);

        }
    }
}
