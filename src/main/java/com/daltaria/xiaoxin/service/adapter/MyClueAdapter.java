/*
 * Lists Clue posts with the poster's name, avatar, date, text and address, plus an optional photo.
 * Tapping the photo opens the photo screen with the clue's picUrl. Tapping the avatar opens the
 * poster's profile if they are a friend and the add-friend screen if not. If the poster is the
 * logged-in user, it shows a toast instead. The logged-in uid is read once, in the two-argument
 * constructor.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Clue;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

public class MyClueAdapter extends BaseAdapter {
	Context mContext = null;
	ArrayList<Clue> clues;
	User user;
	/**
	 * Stays empty when the one-argument constructor is used.
	 */
	private String uid = "";

	public MyClueAdapter(Context context) {
		mContext = context;
	}

	public MyClueAdapter(Context context, ArrayList<Clue> clues) {
		// Read once here, so the adapter keeps the uid current at construction.
		uid = UserPreference.getInstance(context).getUid();
		mContext = context;
		this.clues = clues;
	}

	@Override
	public int getCount() {
		return clues.size();
	}

	@Override
	public Object getItem(int position) {
		return clues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		final Clue childClue = clues.get(position);
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_myclue_item, null);
			holder.detail_lost = (TextView)convertView.findViewById(R.id.detail_lost);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.date = (TextView)convertView.findViewById(R.id.date);
			holder.address = (TextView)convertView.findViewById(R.id.address);
			holder.icon = (RectImageView)convertView.findViewById(R.id.icon);
			holder.pic = (ImageView)convertView.findViewById(R.id.pic_lost);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		// picUrl must be non-null. An empty value hides the photo; any other value is loaded from
		// Global.baseURL followed by the relative path.
		if (childClue.picUrl.equals(""))
			holder.pic.setVisibility(View.GONE);
		else{
			holder.pic.setVisibility(View.VISIBLE);
			LoadingImgUtil.loadimg(Global.baseURL + childClue.picUrl, holder.pic, null, false);
		}
		// A new listener is set on every bind, so a reused row opens its current clue rather than
		// the one it showed before.
		holder.pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ClazzPhotoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ID", 0);
				bundle.putString("pics", childClue.picUrl);
				bundle.putBoolean("question",false);
				it.putExtras(bundle);
				mContext.startActivity(it);
			}
		});
		if (childClue.userImg == null || childClue.userImg.equals(""))
			holder.icon.setImageResource(R.mipmap.default_head);
		else
			LoadingImgUtil.loadimg(Global.baseURL + childClue.picUrl, holder.icon, null, true);
		holder.icon.setOnClickListener(new UserIconListener(position));
		// userName must be non-null; trim drops surrounding whitespace.
		holder.name.setText(childClue.userName.trim());
		// If createTime fails to convert, the exception is only printed and the date text keeps
		// what the reused row showed.
		try {
			holder.date.setText(CommonTools.format(CommonTools.dateToLong(childClue.createTime)));
		}catch (Exception e){
			e.printStackTrace();
		}
		holder.detail_lost.setText(childClue.content);
		holder.address.setText(childClue.address);
		// Sets the avatar from userImg, or the default head image when userImg is null or empty.
		if(CommonTools.isEmpty(childClue.userImg)){
			holder.icon.setImageResource(R.mipmap.default_head);
		}else{
			LoadingImgUtil.loadimg(Global.baseURL + childClue.userImg, holder.icon, null, true);
		}
		return convertView;
	}

	/**
	 * Takes the clue when the listener is built, so a click acts on the clue bound at that moment.
	 */
	class UserIconListener implements View.OnClickListener {
		private Clue clue;
		private int position;

		public UserIconListener(int position) {
			this.clue = clues.get(position);
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// clue.userId must be non-null. Tapping your own avatar only shows a toast.
			if(!clue.userId.equals(uid)){
				boolean isfriend = FriendshipInfo.getInstance().isFriend(clue.userId);
				if(isfriend) {
					Intent intent = new Intent(mContext, ProfileActivity.class);
					intent.putExtra("identify", clue.userId);
					mContext.startActivity(intent);
				}else{
					Intent person = new Intent(mContext, AddFriendActivity.class);
					person.putExtra("id", clue.userId);
					mContext.startActivity(person);
				}
			}else{
				CommonTools.showToast(mContext, "亲，这是您自己哦!");
			}
		}
	}

	/**
	 * Caches one row's child views, kept as the row's tag.
	 */
	class HolderView {
		TextView detail_lost;
		TextView name;
		TextView date;
		TextView address;
		RectImageView icon;
		ImageView pic;
	}
}
