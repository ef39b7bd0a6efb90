/*
 * Binds a list of reward questions to rows of layout_askreward_parent_item, one RewardData per
 * row, using the view-holder pattern. A new row is inflated and its views are looked up once, and
 * reused rows take the holder back from the view's tag. Each bind fills in the asker's avatar,
 * name and time, the grade and subject, the points, the answer count and the content, and shows a
 * solved marker when the state is 1. An optional question picture opens ClazzPhotoActivity, and
 * tapping the avatar shows a toast, opens a profile or opens an add-friend screen, depending on
 * the uid read from UserPreference at construction.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.RewardAnswerData;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

public class MyAnswerAdapter extends BaseAdapter{
	private Context mContext;
	private boolean add_flag;
	/** 数据列表 */
	private ArrayList<RewardAnswerData.RewardData> list = new ArrayList<RewardAnswerData.RewardData>();
	/**
	 * Read once in the constructor, so a later change in UserPreference is not seen by an existing
	 * adapter.
	 */
	private String uid = "";
	private String token = "";
	private boolean flag = true;

	public MyAnswerAdapter(Context context, ArrayList<RewardAnswerData.RewardData> list) {
		uid = UserPreference.getInstance(context).getUid();
		token = UserPreference.getInstance(context).getToken();
		this.mContext = context;
		// Keeps the caller's list reference in place of the empty default, so the caller updates
		// the rows by changing that list and notifying the adapter.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RewardAnswerData.RewardData getItem(int position) {
		return list.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RewardAnswerData.RewardData data = getItem(position);
		final MyAnswerHolder holder;

		if (convertView == null) {
			holder = new MyAnswerHolder();
			convertView = View.inflate(mContext, R.layout.layout_askreward_parent_item, null);
			holder.icon = (RectImageView) convertView.findViewById(R.id.image_head);
			holder.solved = (ImageView) convertView.findViewById(R.id.iv_solved);
			holder.question = (ImageView) convertView.findViewById(R.id.question_photo);
			holder.name = (TextView) convertView.findViewById(R.id.topic_name_title);
			holder.time = (TextView) convertView.findViewById(R.id.topic_time_title);
			holder.subject = (TextView) convertView.findViewById(R.id.tv_subject);
			holder.jifen = (TextView) convertView.findViewById(R.id.tv_jifen);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		}else {
			// A reused row carries its holder in the tag set when it was first inflated.
			holder = (MyAnswerHolder) convertView.getTag();
		}
		// With a picture the view is loaded and shown; without one it is set to GONE, so a reused
		// row does not show the previous question's picture.
		if(!TextUtils.isEmpty(data.getPic())){
			if (CommonTools.isEmpty(data.getPic())) {
				holder.question.setImageResource(R.mipmap.falseimg);
			}else {
				// The image is requested at 120 by 80 dp, converted to pixels through
				// CommonTools.dip2px.
				LoadingImgUtil.displayImageWithImageSize(Global.baseURL + data.getPic(), holder.question,
						new ImageSize(CommonTools.dip2px(mContext, 120), CommonTools.dip2px(mContext,80)), null, false);

			}

			holder.question.setVisibility(View.VISIBLE);
			// The listener is set again on each bind so that it captures this row's data rather
			// than that of the row the view showed before.
			holder.question.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent photo = new Intent(mContext, ClazzPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ID", 0);
					bundle.putString("pics",Global.baseURL +data.getPic());
					bundle.putBoolean("question", true);
					photo.putExtras(bundle);
					mContext.startActivity(photo);
				}
			});
		}else{

			holder.question.setVisibility(View.GONE);

		}

		if(CommonTools.isEmpty(data.getUserImg())){
			holder.icon.setImageResource(R.mipmap.default_head);
		}else {
			LoadingImgUtil.loadimg(Global.baseURL+data.getUserImg(), holder.icon, null, true);
		}
		// Concatenating with an empty string makes the count a String, so setText shows it as text
		// instead of treating an int as a resource id.
		holder.count.setText(""+data.getAnswerCount());
		if(data.getState() == 1){
			holder.solved.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the marker's space, so the row's layout does not
			// shift between solved and unsolved questions.
			holder.solved.setVisibility(View.INVISIBLE);
		}
		holder.name.setText(data.getUserName());
		holder.time.setText(CommonTools.format(CommonTools.dateToLong(data.getCreateTime())));
		holder.subject.setText(data.getGradetName() + " " + data.getSubjectName());
		holder.jifen.setText(data.getPoint());
		holder.content.setText(CommonTools.replaceEnter(data.getContent()));

		// Set on every bind to capture this row's data. The asker's id is compared with the cached
		// uid: the user's own post shows a toast, a friend opens ProfileActivity with the id under
		// "identify", and anyone else opens AddFriendActivity with it under "id".
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!data.getUserId().equals(uid)) {
					boolean isfriend = FriendshipInfo.getInstance().isFriend(data.getUserId());
					if (isfriend) {
						Intent in = new Intent(mContext, ProfileActivity.class);
						in.putExtra("identify", data.getUserId());
						mContext.startActivity(in);
					} else {
						Intent person = new Intent(mContext, AddFriendActivity.class);
						person.putExtra("id" , data.getUserId());
						mContext.startActivity(person);
					}
				} else {
					CommonTools.showToast(mContext, "亲，这是您自己哦");
				}

			}
		});


		return convertView;
	}

	/**
	 * Views found once per inflated row and kept in the row's tag for reuse.
	 */
	class MyAnswerHolder{
		TextView name ;
		TextView time ;
		ImageView question;
		TextView subject ;
		TextView jifen;
		TextView content;
		TextView count;
		TextView desc;
		ImageView solved;
		RectImageView icon;
	}
}
