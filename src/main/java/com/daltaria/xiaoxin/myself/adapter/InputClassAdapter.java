/*
 * Shows Clazz entries grouped by school, with a school header and dividers worked out from
 * neighbouring rows. getView compares each row's schoolId with the rows before and after it, so
 * grouping works only when entries of one school sit next to each other. Below the class name it
 * shows the student name with role, or the subject with role when there is no student name.
 */
package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.util.CommonTools;

import java.util.ArrayList;

public class InputClassAdapter extends BaseAdapter{
	
	Context context;
	ArrayList<Clazz> clazzs;
	public InputClassAdapter(Context context, ArrayList<Clazz> clazzs) {
		this.context = context;
		this.clazzs = clazzs;
	}
	@Override
	public int getCount() {
		return clazzs.size();
	}
	@Override
	public Object getItem(int position) {
		return clazzs.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not follow the data.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Clazz clazz = clazzs.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.class_input_item, null);
			holder = new ViewHolder();
			holder.school_name = (TextView) convertView.findViewById(R.id.school_name);
			holder.tv_input_name = (TextView)convertView.findViewById(R.id.tv_input_name);
			holder.class_name = (TextView) convertView.findViewById(R.id.class_name);
			holder.bt_in = (TextView) convertView.findViewById(R.id.bt_in);
			holder.layout_blank = (RelativeLayout) convertView.findViewById(R.id.layout_blank);
			holder.img_top_line = (ImageView) convertView.findViewById(R.id.img_top_line);
			holder.img_school_line = (ImageView) convertView.findViewById(R.id.img_school_line);
			holder.img_bottom_line = (ImageView) convertView.findViewById(R.id.img_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A header appears where the schoolId differs from the previous row. Example for schoolIds
		// A, A, B: row 0 shows the header without the gap, row 1 shows none, and row 2 shows it
		// with the gap and top line.
		if (position > 0) {
			// schoolId must not be null here, since equals is called on it.
			if (!clazzs.get(position).schoolId.equals(clazzs.get(position - 1).schoolId)) {
				holder.layout_blank.setVisibility(View.VISIBLE);
				holder.img_top_line.setVisibility(View.VISIBLE);
				holder.school_name.setVisibility(View.VISIBLE);
				holder.img_school_line.setVisibility(View.VISIBLE);
			}else {
				holder.layout_blank.setVisibility(View.GONE);
				holder.img_top_line.setVisibility(View.GONE);
				holder.school_name.setVisibility(View.GONE);
				holder.img_school_line.setVisibility(View.GONE);
			}
		} else {
			// The first row always starts a group, but it gets no blank gap or top line above it.
			holder.layout_blank.setVisibility(View.GONE);
			holder.img_top_line.setVisibility(View.GONE);
			holder.school_name.setVisibility(View.VISIBLE);
			holder.img_school_line.setVisibility(View.VISIBLE);
		}
		if (position < clazzs.size()) {
			// The bottom divider is full width on the last row and where the next row starts
			// another school, and inset elsewhere. For A, A, B: row 0 is inset, rows 1 and 2 are
			// full width.
			if (position == clazzs.size()-1) {
				// LayoutParams sizes are in pixels, so the divider is one pixel high.
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				holder.img_bottom_line.setLayoutParams(l);
			}
			else if (!clazzs.get(position).schoolId.equals(clazzs.get(position + 1).schoolId)) {
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				holder.img_bottom_line.setLayoutParams(l);
			} else {
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				// dip2px turns 15dp into pixels for the inset.
				l.leftMargin = CommonTools.dip2px(context, 15.0f);
				holder.img_bottom_line.setLayoutParams(l);
			}
		}
		holder.school_name.setText(clazz.schoolName);
		holder.class_name.setText(clazz.className);
		// TextUtils.isEmpty treats both null and "" as missing.
		if (TextUtils.isEmpty(clazz.studentName)) {
			holder.tv_input_name.setText(clazz.subjectName+"("+clazz.role+")");
		} else {
			// Names over 10 characters keep the first 9 plus "..." and lose the role. A name of
			// exactly 10 characters is shown in full with its role.
			if (clazz.studentName.length() > 10) {
				String name ="";
				name = clazz.studentName.substring(0, 9);
				holder.tv_input_name.setText(name + "...");
			} else {
				holder.tv_input_name.setText(clazz.studentName + "(" + clazz.role + ")");
			}
		}
		return convertView;
	}

	static class ViewHolder{
		public TextView school_name;
		public TextView tv_input_name;
		public TextView class_name;
		public TextView bt_in;
		public RelativeLayout layout_blank;
		public ImageView img_top_line,img_school_line,img_bottom_line;
	}
}
