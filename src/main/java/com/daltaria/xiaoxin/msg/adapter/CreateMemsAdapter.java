/*
 * Feeds a grid of selected members followed by two control cells: an add cell, then a delete cell.
 * Tapping the delete cell sets isInDeleteMode and redraws. That hides the delete cell and shows a
 * delete badge on every member. Tapping a member avatar reports its position through the delete
 * listener, and tapping the add cell reports through the add listener. The two listeners are set
 * separately.
 */
package com.daltaria.xiaoxin.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class CreateMemsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<User> objects;
	/**
	 * Public so callers can leave delete mode; within this adapter it is set true only by the
	 * delete cell's click handler.
	 */
	public boolean isInDeleteMode;

	public CreateMemsAdapter(Context context, ArrayList<User> objects) {
		this.objects = objects;
		this.context = context;
		isInDeleteMode = false;
	}

	static class ViewWrepper {
		public ImageView iv_avatar, badge_delete;
		public TextView tv_username;
	}

	@Override
	public int getCount() {
		// two extra cells: add and delete buttons
		return objects.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Only member positions below objects.size() are valid here; the two control positions lie
		// past the end of objects.
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewWrepper viewWrepper;
		if (convertView == null) {
			viewWrepper = new ViewWrepper();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.createmem_gridview_item, null);
			viewWrepper.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			viewWrepper.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			viewWrepper.badge_delete = (ImageView) convertView
					.findViewById(R.id.badge_delete);
			convertView.setTag(viewWrepper);
		} else {
			viewWrepper = (ViewWrepper) convertView.getTag();
		}

		// A cell is bound only when its position equals the parent's current child count; other
		// calls return the view without rebinding.
		if (position == parent.getChildCount()) {
			// With 3 members the count is 5: positions 0–2 are members, 3 is the add cell and 4 is
			// the delete cell.
			if (position == getCount() - 1) {
				// With no members the count is 2 and the delete cell is hidden entirely.
				if (getCount() != 2) {
					viewWrepper.tv_username.setText("");
					viewWrepper.badge_delete.setVisibility(View.GONE);
					viewWrepper.iv_avatar
							.setImageResource(R.mipmap.deletemem);
					// The delete icon disappears once delete mode is on, leaving the badges on
					// members as the only delete control.
					if (isInDeleteMode) {
						viewWrepper.iv_avatar.setVisibility(View.GONE);
					} else {
						viewWrepper.iv_avatar.setVisibility(View.VISIBLE);
					}
					viewWrepper.iv_avatar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							isInDeleteMode = true;
							// Redrawing makes every member cell rebind with its badge visible.
							notifyDataSetChanged();
						}
					});
				} else {

					viewWrepper.badge_delete.setVisibility(View.GONE);
					viewWrepper.iv_avatar.setVisibility(View.GONE);
				}
			} else if (position == getCount() - 2) {
				viewWrepper.tv_username.setText("");
				viewWrepper.badge_delete.setVisibility(View.GONE);
				viewWrepper.iv_avatar.setImageResource(R.mipmap.addmem);
				viewWrepper.iv_avatar.setVisibility(View.VISIBLE);

				// The add cell reports position getCount() - 2, which equals objects.size().
				viewWrepper.iv_avatar.setOnClickListener(new AddMemClickItem(position));
			} else {
				User user = objects.get(position);
				String useravatar = Global.baseURL + user.userImageUrl;
				viewWrepper.tv_username.setText(user.fullName);
				// When CommonTools.isEmpty judges the URL empty, the default head is shown instead
				// of loading baseURL plus the path.
				if (CommonTools.isEmpty(user.userImageUrl)) {
					viewWrepper.iv_avatar.setImageResource(R.mipmap.default_head);
				} else {
					LoadingImgUtil.loadimg(useravatar,
							viewWrepper.iv_avatar, null,true);
				}
				viewWrepper.iv_avatar.setVisibility(View.VISIBLE);
				if (isInDeleteMode) {
					viewWrepper.badge_delete.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the badge's layout space, so cells keep the same size when
					// delete mode toggles.
					viewWrepper.badge_delete.setVisibility(View.INVISIBLE);
				}
				// Member avatars get the delete listener even outside delete mode; what a tap does
				// then is up to the listener.
				viewWrepper.iv_avatar.setOnClickListener( new DeleteClickItem(position));
			}
		}
		return convertView;

	}

	/** 自定义控件的监听接口 */
	public interface onAddItemClickListener {
		public void onAddItemClick(View v, int position);
	}

	/** 自定义控件的监听接口 */
	public interface onDeleteClickListener {
		public void onItemClick(View v, int position);
	}

	/** 自定义控件的监听 */
	private onAddItemClickListener myListener = null;

	/** 自定义控件的监听 */
	private onDeleteClickListener mListener = null;


	/** 自定义控件删除的执行监听 */
	private class DeleteClickItem implements View.OnClickListener {
		private int position;

		public DeleteClickItem(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Taps made before setOnDeleteClickListener is called are dropped.
			if (mListener != null) {
				mListener.onItemClick(v, position);
			}
		}
	}

	/** 自定义控件添加的执行监听 */
	private class AddMemClickItem implements View.OnClickListener {
		private int position;

		public AddMemClickItem(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (myListener != null) {
				myListener.onAddItemClick(v, position);
			}
		}
	}

	public void setOnAddItemClickListener(onAddItemClickListener listener) {
		this.myListener = listener;
	}

	/** 自定义控件添加事件监听 */
	public void setOnDeleteClickListener(onDeleteClickListener listener) {
		this.mListener = listener;
	}
}
