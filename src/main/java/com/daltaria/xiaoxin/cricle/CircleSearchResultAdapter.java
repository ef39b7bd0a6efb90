/*
 * Binds circle search results into list rows. Each row shows the topic name and its source group
 * as one styled string, the share and reply counts, the description, and the topic's first picture
 * when it has one. Row views are reused through a ViewHolder kept in the view's tag, so child
 * views are looked up only when a row is first inflated.
 */
package com.daltaria.xiaoxin.cricle;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.TextUtils;

import java.util.ArrayList;

public class CircleSearchResultAdapter extends BaseAdapter {

	private ArrayList<CircleAndTopicModel> list;
	private Context mContext;

	public CircleSearchResultAdapter(ArrayList<CircleAndTopicModel> list,
			Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CircleAndTopicModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleAndTopicModel ct = getItem(position);
		ViewHolder holder;
		// A reused row already carries its holder in the tag, so only new rows are inflated and
		// searched for their child views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_circle_search_item, null);
			holder.comment = (TextView) convertView
					.findViewById(R.id.comment);
			holder.topicName = (TextView) convertView
					.findViewById(R.id.topicName);
			holder.topicDesc = (TextView) convertView
					.findViewById(R.id.topicDesc);
			holder.share = (TextView) convertView.findViewById(R.id.share);
			holder.img=(ImageView)convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Counts are joined with an empty string so setText gets text, not an int that it would
		// read as a resource id.
		holder.share.setText(ct.shareNum + "");
		holder.topicDesc.setText(ct.topicDesc);
		int color = mContext.getResources().getColor(R.color.dark_blue);
		int color1 = mContext.getResources().getColor(R.color.circlesearch);
		// The two entries in strings join to exactly s. Each entry is paired by index with a color
		// and a font size: 15 for the topic name and 14 for the "from" group suffix.
		String s = ct.topicName + " | " + "来自于:" + ct.groupName;
		String[] strings = { ct.topicName, " | " + "来自于:" + ct.groupName };
		int[] colors = { color, color1 };
		int[] font = { 15, 14 };
		SpannableString spannableString = TextUtils.setTextStyle(s, strings,
				colors, font);
		holder.topicName.setText(spannableString);
		holder.comment.setText(ct.responseNum + "");
		// When there is no picture, the image is hidden, which also clears a picture left over
		// from a reused row. topicPic holds ';'-separated paths, and only the first is loaded
		// after the base URL, e.g. "a.jpg" from "a.jpg;b.jpg".
		if(android.text.TextUtils.isEmpty(ct.topicPic)){
			holder.img.setVisibility(View.GONE);
		}else{
			holder.img.setVisibility(View.VISIBLE);
			String[] imgs=ct.topicPic.split(";");
			LoadingImgUtil.loadimg(Global.baseURL+imgs[0], holder.img, null, false);
		}
		return convertView;
	}

	/**
	 * Cached child views of one row, stored in the row's tag.
	 */
	class ViewHolder {
		TextView topicName;
		TextView topicDesc;
		TextView comment;
		TextView share;
		TextView groupName;
		ImageView img;
	}
}
