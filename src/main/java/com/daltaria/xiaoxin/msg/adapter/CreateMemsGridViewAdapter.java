/*
 * Shows a grid of at most 20 cells of group members. For an owner, the last two cells are add and
 * delete controls. Each member cell shows an avatar, a name and a marker when the member's
 * registered field is "0". As in the other member grid, a cell is bound only while the parent's
 * child count equals its position.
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

public class CreateMemsGridViewAdapter extends BaseAdapter {
	/**
	 * Only the literal "true" makes the grid show the owner's two control cells.
	 */
	private String owner="false";

	private final ArrayList<User> list;
	private final Context context;

	public CreateMemsGridViewAdapter(Context context, ArrayList<User> list, String owner) {
		this.context = context;
		this.list = list;
		this.owner=owner;
	}

	@Override
	public int getCount() {
		// Owner with 5 users gives 7 cells; owner with 25 gives 20, so 18 members plus two
		// controls; a non-owner with 25 gives 20.
		int n=20;
		if("true".equals(owner)){
			n=list.size()<=18?list.size()+2:20;
		}else{
			n=list.size()<=20?list.size():20;
		}
		return n;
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
					R.layout.grid_mems, null);
			gridImg = new GridImg();
			gridImg.img = (ImageView) convertView.findViewById(R.id.img);
			gridImg.title = (TextView) convertView.findViewById(R.id.title);
			gridImg.isregister = (TextView) convertView
					.findViewById(R.id.isregister);
			convertView.setTag(gridImg);
		} else {
			gridImg = (GridImg) convertView.getTag();
		}
		
		
		if (position == parent.getChildCount()) {
			if("true".equals(owner)){
				// The control cells follow the capped member run, so with 25 users the delete icon
				// sits at position 19 and the add icon at 18.
				if (position == getCount() - 1) {
					gridImg.title.setText("");
					gridImg.isregister.setVisibility(View.GONE);
					gridImg.img.setImageResource(R.mipmap.deletemem);
					gridImg.img.setVisibility(View.VISIBLE);
				} else if (position == getCount() - 2) {
					gridImg.title.setText("");
					gridImg.isregister.setVisibility(View.GONE);
					gridImg.img.setImageResource(R.mipmap.addmem);
					gridImg.img.setVisibility(View.VISIBLE);
				} else {
					
					if(CommonTools.isEmpty(list.get(position).userImageUrl)){
						gridImg.img.setImageResource(R.mipmap.default_head);
					}else{
						LoadingImgUtil.loadimg(Global.baseURL+list.get(position).userImageUrl, gridImg.img, null,true);
					}
					gridImg.title.setText(list.get(position).fullName);
					
					// The marker shows only when registered is exactly "0"; null or any other
					// value hides it.
					if (list.get(position).registered!=null&&list.get(position).registered.equals("0")) {
						gridImg.isregister.setVisibility(View.VISIBLE);
					} else {
						gridImg.isregister.setVisibility(View.GONE);
					}
				}
			}else{
				// An IndexOutOfBoundsException here is printed and the cell is returned without
				// member data.
				try{
						if(CommonTools.isEmpty(list.get(position).userImageUrl)){
							gridImg.img.setImageResource(R.mipmap.default_head);
						}else{
							LoadingImgUtil.loadimg(Global.baseURL+list.get(position).userImageUrl, gridImg.img, null,true);
						}
						gridImg.title.setText(list.get(position).fullName);
						
						if (list.get(position).registered!=null&&list.get(position).registered.equals("0")) {
							gridImg.isregister.setVisibility(View.VISIBLE);
						} else {
							gridImg.isregister.setVisibility(View.GONE);
						}
				}catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}
		
		return convertView;

	}

	/**
	 * View holder stored as the cell's tag so a recycled cell skips findViewById.
	 */
	static class GridImg {
		ImageView img;
		TextView title;
		TextView isregister;
	}
}
