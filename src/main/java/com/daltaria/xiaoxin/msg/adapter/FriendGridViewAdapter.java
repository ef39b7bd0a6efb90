/*
 * Shows each OnlineSchool's image in a grid cell, reusing cells through a tagged holder, with a
 * placeholder when s_img is empty.
 */
package com.daltaria.xiaoxin.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class FriendGridViewAdapter extends BaseAdapter {
	private ArrayList<OnlineSchool> list;
	private Context context;

	public FriendGridViewAdapter(Context context, ArrayList<OnlineSchool> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridImg gridImg;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_friend, null);
			gridImg = new GridImg();
			gridImg.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(gridImg);
		} else {
			gridImg = (GridImg) convertView.getTag();
		}
		if (CommonTools.isEmpty(list.get(position).s_img)) {
			gridImg.img.setImageResource(R.mipmap.falseimg);
		} else {
			// s_img is used as a complete URL with no base prefix, and every "/big/" segment is
			// swapped, so ".../big/a.jpg" loads ".../small/a.jpg".
			LoadingImgUtil.loadimg(list.get(position).s_img.replace("/big/",
					"/small/"), gridImg.img, null,false);
		}
		return convertView;
	}

	static class GridImg {
		ImageView img;
	}
}
