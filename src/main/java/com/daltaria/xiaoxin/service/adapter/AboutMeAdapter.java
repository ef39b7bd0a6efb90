/*
 * Binds a list of LostInfo records to rows of the fragment_aboutme_item layout, one row per
 * record. Each row shows the record's content, age, sex label, first picture, child name and
 * formatted missing time. The adapter keeps the list it was given by reference, so the caller
 * changes that list and then notifies the adapter. getView reuses inflated rows through
 * ViewHolder.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.LostInfo;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

public class AboutMeAdapter  extends BaseAdapter {
	Context mContext = null;
	ArrayList<LostInfo> infos = null;
	
	public AboutMeAdapter(Context mContext,ArrayList<LostInfo> infos){
		this.mContext = mContext;
		this.infos = infos;
	}
	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public LostInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_aboutme_item, null);

			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.gendar = (TextView) convertView.findViewById(R.id.gendar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.missingTime = (TextView) convertView.findViewById(R.id.missingTime);
			holder.icon = (RectImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LostInfo info= getItem(position);

		holder.detail.setText(info.content);
		holder.age.setText(info.childAge+"岁");
		// Sex codes map to labels this way: "1" selects the boy label and "0" the girl label.
		if(info.childSex.equals("1"))
		holder.gendar.setText("男孩");
		else if(info.childSex.equals("0"))
		holder.gendar.setText("女孩");

		// Only the first entry of the semicolon-separated list is shown. For example,
		// "a.jpg;b.jpg" loads baseURL + "a.jpg". An empty picUrl splits to one empty entry, which
		// selects the placeholder image.
		String[] imgs = info.picUrl.split(";");
		if (CommonTools.isEmpty(imgs[0]))
			holder.icon.setImageResource(R.mipmap.falseimg);
		else
			LoadingImgUtil.loadimg(Global.baseURL +imgs[0],holder.icon,null,false);
		holder.name.setText(info.childName);

		// A missing time that fails to parse or format is only logged, and the field keeps
		// whatever text it already had.
		try {
			holder.missingTime.setText(CommonTools.format(CommonTools.dateToLong(info.missingTime)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder{
		TextView detail;
		TextView age;
		TextView gendar;
		RectImageView icon;
		TextView name;
		TextView missingTime;
	}
}
