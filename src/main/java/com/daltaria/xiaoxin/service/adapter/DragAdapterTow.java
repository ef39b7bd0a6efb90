/*
 * Adapter for a drag-sortable grid of service apps. It pads the cell count up to a multiple of
 * four with blank cells and binds each real cell to a square icon tile. The dragged cell stays
 * invisible until the drag is flagged finished. setHideItem and reorderItems update the hidden and
 * moved positions, and setIsDragFinish lets the hidden cell show again. When
 * setisDeleteIconShow(true) is set, getView plays a shrinking animation on the delete icon of the
 * cell last moved to. Deleted items go to a second list, and saveChannel hands both lists to
 * ServiceItemManager.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.Collections;

/**
 * 服务列表，继承DragAdapter
 */
public class DragAdapterTow extends DragAdapter{
    private LinearLayout item_layout;
	private boolean isItemShow = false;
	private TextView item_text; // 标题
	public int count = 0;
	boolean isVisible = true;
    private onAllDeleteListener listener;
	public ArrayList<ServiceItem> channelList = new ArrayList<ServiceItem>();  //当前显示的服务应用集合
    public ArrayList<ServiceItem> otherServiceItemList = new ArrayList<ServiceItem>(); // 其他应用集合

    public int remove_position = -1;  // 该位置的item不显示标题
	private boolean isCancel = false;
	private ImageView item_icon; //  应用图标
	/**
	 * Position whose cell getView makes invisible while isDragFinish is false; -1 matches no cell.
	 */
	private int mHidePosition = -1;
    private ImageView add_icon; // 删除按钮
    private ImageView new_icon; // 是否有新消息

    /**
     * Cell whose delete icon plays the shrink animation on the next redraw while isDeleteIconShow
     * is true; reset to -1 when that animation ends.
     */
    private int thisPosition = -1;
    private int width = 0;
    private int[] ignorePosition = {};
    private boolean isDeleteIconShow = false;// 控制删除按钮图标是否显示
    private boolean isDragFinish = false;

    public void setIsDragFinish(boolean isFinish){
        this.isDragFinish = isFinish;
    }
	private Context context;
    private String userId;

	/**
	 * The lists are crossed relative to the parameter names: the third argument becomes the shown
	 * list and the second the hidden one, both kept by reference.
	 */
	public DragAdapterTow(Context context, ArrayList<ServiceItem> channelList,ArrayList<ServiceItem> otherServiceItemList) {
		this.context = context;
		this.channelList = otherServiceItemList;
        this.otherServiceItemList = channelList;
        width = CommonTools.getScreenWidth(context)/4;
        userId = UserPreference.getInstance(context).getUid();
	}

	@Override
	public int getListCount() {
		return channelList.size();
	}
	
	@Override
	public int getCount() {
        // Rounds up to whole rows of four: 5 items give ceil(1.25)*4 = 8 cells, with positions 5
        // to 7 left blank.
        return (int) (Math.ceil(channelList.size() / 4.0) * 4);
	}
	
	@Override
	public ServiceItem getItem(int position) {
		// Returns null for padding positions at or past the list size.
		if((position < channelList.size()) && (channelList != null) && (channelList.size() != 0)){
			return channelList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is not reused. The widget
			// references go into adapter fields and are overwritten by the next call.
			convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_category_item, null);
            item_text = (TextView) convertView.findViewById(R.id.text_item);
            item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
            item_icon = (ImageView) convertView.findViewById(R.id.text_icon);
            add_icon = (ImageView) convertView.findViewById(R.id.add_icon);
            new_icon = (ImageView) convertView.findViewById(R.id.new_icon);
        if (position < channelList.size()) { // 不是补齐用的空白Item

            final ServiceItem channel = getItem(position);


            //拖动未结束时隐藏被拖动的项
            if ((position == mHidePosition) && !isDragFinish) {
                convertView.setVisibility(View.INVISIBLE);
            }

            if (position <= channelList.size()) {
                item_layout.setBackgroundResource(R.drawable.service_selector_color);
            }

            item_text.setText(channel.getAppName());
            item_icon.setImageResource(channel.getAppIconResId());
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) item_layout.getLayoutParams();
            // Centres the square tile in its cell and sizes it to a quarter of the screen width.
            lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp1.width = width;
            lp1.height = width;
            item_layout.setLayoutParams(lp1);

            // Only the selected look is set here, because each view is freshly inflated and
            // unselected items start from the layout's defaults.
            if (channel.selected) {
                add_icon.setVisibility(View.VISIBLE);
                item_layout.setSelected(true);
            }

            if (remove_position == position) {
                item_text.setText("");
            }

            add_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the item at the position captured when this cell was bound, so it
                    // relies on a redraw after each change; any exception from an out-of-date
                    // index is caught and printed.
                    try {
                        //删除按钮
                        saveItem(channelList.get(position));
                        channelList.remove(position);
                        add_icon.setVisibility(View.GONE);
                        notifyDataSetChanged();

                        if (channelList.isEmpty() && listener != null) {
                            listener.onAllDelete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // clearAnimation first stops any earlier run. The icon is then shown and shrunk around
            // its centre to zero over 1000 ms. Clearing thisPosition at the end stops later
            // redraws from replaying it.
            if (position == thisPosition && isDeleteIconShow) {
                add_icon.clearAnimation();
                add_icon.setVisibility(View.VISIBLE);

                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.0f, 1, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(1000);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                add_icon.startAnimation(scaleAnimation);
            }

            if (channel.getIsHasNew() == 0) {
                new_icon.setVisibility(View.GONE);
            } else {
                new_icon.setVisibility(View.VISIBLE);
            }

            convertView.setDrawingCacheEnabled(true); // 设置true 即可调用getDrawingCache方法

        }
        return convertView;
	}

	/** 将应用加入其他应用集合（放在最后一项之前） **/
	public void saveItem(ServiceItem channel) {
		otherServiceItemList.add(otherServiceItemList.size() - 1, channel);
	}

	/**
	 * 重新排序
	 */
	public void reorderItems(int oldPosition, int newPosition) {
        // Ignores any pair outside 0 to size-1. Adjacent swaps carry the item from oldPosition to
        // newPosition and shift the items between; moving 0 to 2 in [A,B,C] gives [B,C,A].
        // newPosition is also recorded for the delete icon animation.
        if(oldPosition >= 0 && newPosition >= 0 &&
                oldPosition < channelList.size() && newPosition < channelList.size()) {
            thisPosition = newPosition;
            ServiceItem temp = channelList.get(oldPosition);
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    try {
                        Collections.swap(channelList, i, i + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (oldPosition > newPosition) {
                for (int i = oldPosition; i > newPosition; i--) {
                    try {
                        Collections.swap(channelList, i, i - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            channelList.set(newPosition, temp);
        }
	}

    /**
     * 显示新消息提示
     */
    public void showNewsIcon(String type) {

        // Sets the first matching item's count to 1 even if it was already higher, then refreshes
        // at once on the calling thread.
        for (ServiceItem serviceItem : channelList) {
            if (serviceItem.getAppName().equals(type)) {
                serviceItem.isHasNew = 1;
                break;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * 隐藏新消息提示
     */
    public void hideNewsIcon(String type) {
        // Clears the first item named type and writes isHasNew = 0 to the cached row matching its
        // id and the current user. The grid is refreshed whether or not a match was found.
        for (ServiceItem serviceItem : channelList) {
            if (serviceItem.getAppName().equals(type)) {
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
     * 隐藏所有新消息提示
     */
    public void hideAllNewsIcon() {
        // Only counts of exactly 1 are reset; flag lets the grid redraw only when at least one
        // item changed.
        int flag = 0;
        for (ServiceItem serviceItem : channelList) {
            if (serviceItem.isHasNew == 1) {
                serviceItem.isHasNew = 0;
                ContentValues cv = new ContentValues();
                cv.put("isHasNew", 0);
                ServiceItemManager.getInstance(context).updateCache(cv, "ID = ? and userId = ?",
                        new String[]{serviceItem.getId() + "", userId});
                flag++;
            }
        }

        if (flag > 0) {
            notifyDataSetChanged();
        }
    }
    /***
     * 替换两个集合的数据并刷新
     */

    public void setData(ArrayList<ServiceItem> channelList, ArrayList<ServiceItem> otherList) {
        // Copies into the existing list objects instead of replacing them, so references held
        // elsewhere see the new contents.
        this.channelList.clear();
        this.channelList.addAll(channelList);
        this.otherServiceItemList.clear();
        this.otherServiceItemList.addAll(otherList);
        notifyDataSetChanged();
    }

	/**
	 * Redraws so getView can make this cell invisible; -1 hides none.
	 */
	public void setHideItem(final int hidePosition) {
		mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

	@Override
	public void setClickItem(int clickPosition) {

	}

    public void setCurrentPosition(int position) {
        thisPosition = position;
    }

    public void setisDeleteIconShow(boolean isDeleteIconShow) {
        this.isDeleteIconShow = isDeleteIconShow;
    }

    public boolean isDeleteIconShow () {
        return isDeleteIconShow;
    }

	public boolean isVisible() {
		return isVisible;
	}
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	/** 显示放下的ITEM **/
	public void setShowDropItem(boolean show) {
		isItemShow = show;
	}
	public void setIsCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}
	
	/**
	 * Passes the hidden list, the shown list and the current user id to ServiceItemManager.
	 */
	public void saveChannel() {
        ServiceItemManager.getInstance(context).deleteAndInsertData(otherServiceItemList, channelList, userId);
    }

    public void setOnAllDeleteListener(onAllDeleteListener listener) {
        this.listener = listener;
    }

    public interface onAllDeleteListener {
        void onAllDelete();
    }
}
