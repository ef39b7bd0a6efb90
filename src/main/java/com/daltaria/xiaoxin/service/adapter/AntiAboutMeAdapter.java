/*
 * Lists LostInfo posts as anti_aboutme_item rows in one of two modes chosen at construction. With
 * isFirst set, a row shows the child's name, age and sex and the contact phone; otherwise it shows
 * the poster's name and hides those views. In both modes a row shows the first picture, the
 * address, a status label that is visible only for status "0", the poster's avatar, the formatted
 * creation time and the content. Click handlers read data.get(position) when tapped, so they act
 * on whatever the list holds at that index at that moment. Tapping the picture opens
 * ClazzPhotoActivity; tapping the avatar opens a profile or an add-friend screen, or shows a
 * toast.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.LostInfo;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.UserPreference;

import java.util.ArrayList;
import java.util.List;

public class AntiAboutMeAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the list it receives, and the adapter keeps that
	 * reference rather than a copy.
	 */
	private List<LostInfo> data = new ArrayList<LostInfo>();
	private Context mCtx;
	private String uid = "";
	private String token = "";

	private boolean add_flag = true;
	
	/**
	 * Set once at construction, this selects between the child-details row and the poster-only row
	 * for every position.
	 */
	private boolean isFirst;

	public AntiAboutMeAdapter(List<LostInfo> data, Context mCtx,boolean isFirst) {
		this.data = data;
		this.mCtx = mCtx;
		this.isFirst=isFirst;
		uid = UserPreference.getInstance(mCtx).getUid();
		token = UserPreference.getInstance(mCtx).getToken(); 
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (null == convertView) {
			holder = new Holder();
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.anti_aboutme_item, null);
			holder.data = (TextView) convertView
					.findViewById(R.id.date_aboutme);
			holder.name = (TextView) convertView
					.findViewById(R.id.name_lost);
			holder.address = (TextView) convertView
					.findViewById(R.id.address);
			holder.age = (TextView) convertView.findViewById(R.id.age_lost);
			holder.sexy = (TextView) convertView.findViewById(R.id.sexy_lost);
			holder.tell = (TextView) convertView.findViewById(R.id.tell_lost);
			holder.detail = (TextView) convertView
					.findViewById(R.id.detail_lost);
			holder.pic_lost_child = (ImageView) convertView
					.findViewById(R.id.pic_child_lost);
			holder.icon_lost = (ImageView) convertView
					.findViewById(R.id.icon_lost);
			holder.pic_lost = (ImageView) convertView
					.findViewById(R.id.pic_lost);
			holder.divide = (TextView) convertView
					.findViewById(R.id.textView4);
			holder.status = (TextView) convertView
					.findViewById(R.id.status);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		// Only the first row hides its divider, so separators appear between rows but none at the
		// top.
		if (position == 0)
			holder.divide.setVisibility(View.GONE);
		else
			holder.divide.setVisibility(View.VISIBLE);
		
		if (isFirst) {
			holder.name.setText(data.get(position).childName);
			holder.age.setVisibility(View.VISIBLE);
			holder.sexy.setVisibility(View.VISIBLE);
			holder.pic_lost.setVisibility(View.VISIBLE);
			holder.tell.setVisibility(View.VISIBLE);
			
			holder.tell.setText("联系方式："+data.get(position).phone);
			holder.age.setText(data.get(position).childAge+"岁");
			// In this adapter, sex code "1" is labelled male and "2" female.
			if(data.get(position).childSex.equals("1"))
			{
				holder.sexy.setText("男");
			}
			else if(data.get(position).childSex.equals("2"))
			{
				holder.sexy.setText("女");
			}
			
		} else {
			holder.name.setText(data.get(position).userName);
			holder.age.setVisibility(View.GONE);
			holder.sexy.setVisibility(View.GONE);
			holder.pic_lost.setVisibility(View.GONE);
			holder.tell.setVisibility(View.GONE);
		}
		// An empty picUrl hides the picture. Otherwise only its first semicolon-separated entry is
		// loaded; for example, "a.jpg;b.jpg" shows baseURL + "a.jpg".
		if (data.get(position).picUrl.equals(""))
			holder.pic_lost_child.setVisibility(View.GONE);
		else {
			holder.pic_lost_child.setVisibility(View.VISIBLE);
			LoadingImgUtil.loadimg(Global.baseURL
					+ data.get(position).picUrl.split(";")[0], holder.pic_lost_child, null,
					false);
			holder.pic_lost_child.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(mCtx,ClazzPhotoActivity.class);
					Bundle bundle= new Bundle();
					bundle.putInt("ID", 0);
					// Unlike the thumbnail, the viewer gets the whole raw picUrl string, with
					// every entry and without the baseURL prefix, and question set to false.
					bundle.putString("pics",data.get(position).picUrl);
					bundle.putBoolean("question", false);
					it.putExtras(bundle);
					mCtx.startActivity(it);
				}
			});
		}
		holder.address.setText(data.get(position).address);
		
		// Status "0" shows the status label and any other value hides it, which also resets the
		// label on reused rows.
		if(data.get(position).status.equals("0"))
		holder.status.setVisibility(View.VISIBLE);
		else
		holder.status.setVisibility(View.GONE);

		// The avatar is loaded from baseURL plus userImg, with no fallback image for an empty
		// path.
		LoadingImgUtil.loadimg(Global.baseURL +data.get(position).userImg,
				holder.icon_lost, null, true);
		holder.icon_lost.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 判断是否为自己的好友如果是直接跳转到好友详情页面，不需要添加好友
				if(!data.get(position).userId.equals(uid))
				{
					boolean isfriend = FriendshipInfo.getInstance().isFriend(data.get(position).userId);
					 if (isfriend){
				            Intent intent = new Intent(mCtx, ProfileActivity.class);
				            intent.putExtra("identify", data.get(position).userId);
				            mCtx.startActivity(intent);
				        }
				        else{
				            Intent person = new Intent(mCtx, AddFriendActivity.class);
				            person.putExtra("id", data.get(position).userId);
							mCtx.startActivity(person);
				        }
				}
				else
				{	
				 CommonTools.showToast(mCtx,"亲，这是您自己哦");
				}
			}
		});
		holder.data
				.setText(CommonTools.format(CommonTools
				.dateToLong(data.get(position).createTime)));
		holder.detail.setText(data.get(position).content);
		return convertView;
	}

	class Holder {
		TextView data;
		TextView name;
		TextView address;
		TextView sexy;
		TextView age;
		TextView tell;
		TextView detail;
		ImageView pic_lost_child;
		ImageView icon_lost;
		ImageView pic_lost;
		TextView status;
		
		TextView divide;
		
		
		
		
	}

}
