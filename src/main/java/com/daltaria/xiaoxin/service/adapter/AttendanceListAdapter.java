/*
 * Shows a flat list of attendance entries. Each row is labelled as entering school when type
 * equals "1" and as leaving otherwise. The time is shown re-formatted through the "yyyy-MM-dd
 * HH:mm" pattern.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Attendance;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AttendanceListAdapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<Attendance> list;
    /**
     * Shared adapter fields, re-pointed on every getView at the row being bound, whether from a
     * new inflation or the row's ViewWrepper tag.
     */
    private TextView tv_type;
    private TextView tv_time;
	
	public AttendanceListAdapter(ArrayList<Attendance> list, Context ctx) {
		this.ctx=ctx;
		this.list=list;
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
		if(convertView == null){
			convertView = LayoutInflater.from(ctx).inflate(R.layout.attendance_item, null);
			tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			tv_time= (TextView) convertView.findViewById(R.id.tv_time);
			convertView .setTag(new ViewWrepper(tv_type,tv_time));
		}else{
			ViewWrepper wrepper = (ViewWrepper) convertView.getTag();
			tv_type=wrepper.tv_type;
			tv_time=wrepper.tv_time;
		}
		try {
			//日期转换
			Attendance at=list.get(position);
			// Calling equals on the literal means a null type does not throw. Any value other than
			// "1", null included, is labelled as leaving.
			if ("1".equals(at.type)) {
				tv_type.setText("进校");
			}else{
				tv_type.setText("出校");
			}
			// Parses and formats with the same pattern. Parsing ignores trailing text such as
			// ":ss", so the shown time ends at minutes. If parsing fails, the exception is
			// swallowed and the time view keeps its earlier text.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date dt=sdf.parse(at.time);
			String sDate = sdf.format(dt);
			tv_time.setText(sDate);
		} catch (Exception e) {
		}
		return convertView;
	}
	
    static class ViewWrepper{

    	private TextView tv_type, tv_time;

		public ViewWrepper(TextView tv_type, TextView tv_time) {
			super();
			this.tv_type = tv_type;
			this.tv_time = tv_time;
		}
    	
    }
}
