/*
 * Shows answers as rows of the answeritem layout: author name, content, formatted creation time,
 * an optional picture and the author's avatar. getView reuses rows through AnswerHolder but
 * rebinds every field and click listener on each call, so a recycled row never keeps the previous
 * answer's handlers. Tapping the picture opens ClazzPhotoActivity on it. Tapping the avatar opens
 * the author's profile or an add-friend screen, or shows a toast, depending on whether the author
 * is a friend or the current user.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.AllAnswerData.AnswerData;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

public class AnswerAdapter extends BaseAdapter {
	private Context mContext;

	private String uid = "";
	private String token = ""; 
	private boolean add_flag;
	
	
	private ArrayList<AnswerData> answers;

	


	/**
	 * The current user's uid is read once here and later compared with each answer's author id in
	 * the avatar click handler.
	 */
	public AnswerAdapter(Context mContext, ArrayList<AnswerData> answers) {
		
		uid = UserPreference.getInstance(mContext).getUid();
		token = UserPreference.getInstance(mContext).getToken(); 
		this.mContext = mContext;
		this.answers = answers;
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public AnswerData getItem(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AnswerData item = getItem(position);

		AnswerHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.answeritem, null);
			holder = new AnswerHolder();
			holder.userimg = (RectImageView) convertView
					.findViewById(R.id.iv_userimg);
			holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.username = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else
			holder = (AnswerHolder) convertView.getTag();

		holder.username.setText(item.getUserName());
		holder.content.setText(item.getContent());
		holder.time.setText(CommonTools.format(CommonTools.dateToLong(item
				.getCreateTime())));

		// The picture view is shown only for answers that have a picture path and is set to GONE
		// otherwise, so a reused row never shows an earlier answer's image.
		if (!TextUtils.isEmpty(item.getPic())) {
			holder.pic.setVisibility(View.VISIBLE);
			// The thumbnail is requested at a size built from 88 and 65 dp through
			// CommonTools.dip2px.
			if (CommonTools.isEmpty(item.getPic()))
				holder.pic.setImageResource(R.mipmap.falseimg);
			else
				LoadingImgUtil.displayImageWithImageSize(Global.baseURL+item.getPic(), holder.pic, new ImageSize(CommonTools.dip2px(mContext,88),CommonTools.dip2px(mContext,65)), null, false);

			holder.pic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The viewer receives index 0, the full picture URL under "pics", and question
					// set to true.
					Intent photo = new Intent(mContext, ClazzPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ID", 0);
					bundle.putString("pics", Global.baseURL
							+ item.getPic());
					bundle.putBoolean("question", true);
					photo.putExtras(bundle);
					mContext.startActivity(photo);
				}
			});
		} else
			holder.pic.setVisibility(View.GONE);
			
		// An empty avatar path falls back to the default head image instead of loading baseURL
		// alone.
		if (CommonTools.isEmpty(item.getUserImg()))
			holder.userimg.setImageResource(R.mipmap.default_head);
		else
			LoadingImgUtil.loadimg(Global.baseURL +item.getUserImg(),holder.userimg, null, true);
		
		// The listener is set on every bind, replacing the one from the row's previous use, and it
		// captures this call's item.
		holder.userimg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 判断是否为自己的好友如果是直接跳转到好友详情页面，不需要添加好友
				if(!item.getUserId().equals(uid))
				{
					// A friend goes straight to ProfileActivity with the id under "identify";
					// anyone else goes to AddFriendActivity with the id under "id".
					boolean isfriend = FriendshipInfo.getInstance().isFriend(item.getUserId());
					 if (isfriend){
				            Intent intent = new Intent(mContext, ProfileActivity.class);
				            intent.putExtra("identify", item.getUserId());
				            mContext.startActivity(intent);
				        }
				        else{
				            Intent person = new Intent(mContext, AddFriendActivity.class);
				            person.putExtra("id", item.getUserId());
				            mContext.startActivity(person);
				        }
				}
				else
				{	
							CommonTools.showToast(mContext,"亲，这是您自己哦");
				}
			}
		});



		return convertView;
	}

	class AnswerHolder {
		RectImageView userimg;
		ImageView pic;
		TextView username;
		TextView time;
		TextView content;

	}

}
