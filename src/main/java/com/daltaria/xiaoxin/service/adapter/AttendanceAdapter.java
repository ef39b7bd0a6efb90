/*
 * Renders attendance records as a timeline grouped by person and school. Consecutive records that
 * share both userId and schoolId form one group. The header views (top and line) appear only on
 * the first record of a group, and the connector lines depend on whether the next record is in the
 * same group. Type "1" and type "0" records show entry and leaving text in two colours. A record
 * with an empty type and a descType shows that text. Any other record becomes a placeholder row
 * saying the person has no attendance record. Display names come from the map passed in, so
 * grouping is only correct when each group's records are adjacent in the list.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.AttendanceInfo;
import com.daltaria.xiaoxin.util.CommonTools;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendanceAdapter extends BaseAdapter {
    private ArrayList<AttendanceInfo> attendanceInfos;
    private Context context;
    /**
     * Keyed by userId + ";" + schoolId; for example, user "12" at school "3" is looked up as
     * "12;3". The constructor replaces this initial map with the caller's map.
     */
    private HashMap<String, String> map = new HashMap<>();

    public AttendanceAdapter(ArrayList<AttendanceInfo> attendanceInfos, Context context, HashMap<String, String> map) {
        this.attendanceInfos = attendanceInfos;
        this.context = context;
        this.map = map;
    }

    @Override
    public int getCount() {
        return attendanceInfos.size();
    }

    @Override
    public AttendanceInfo getItem(int position) {
        return attendanceInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_attendanceinfo, null);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.username = (TextView) convertView.findViewById(R.id.username);
            // Keeps the name on one line, truncated with an ellipsis at the end.
            viewHolder.username.setMaxLines(1);
            viewHolder.username.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.short_line = convertView.findViewById(R.id.short_line);
            viewHolder.long_line = convertView.findViewById(R.id.long_line);
            viewHolder.space_line = convertView.findViewById(R.id.space_line);
            viewHolder.line = convertView.findViewById(R.id.line);
            viewHolder.main = (RelativeLayout) convertView.findViewById(R.id.main);
            viewHolder.top = convertView.findViewById(R.id.top);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AttendanceInfo attendanceInfo = getItem(position);
        // A string switch. An empty type falls through to default, where the descType case is
        // handled.
        switch (attendanceInfo.type){
            case "1":
                if (CommonTools.isEmpty(attendanceInfo.creator))
                    viewHolder.desc.setText("进校");
                else
                    viewHolder.desc.setText(attendanceInfo.creator);
                // Characters 11 to 15 of a "yyyy-MM-dd HH:mm..." string are the HH:mm part. A time
                // string shorter than 16 characters throws here.
                viewHolder.time.setText(attendanceInfo.time.substring(11, 16));
                // Entry records ("1") use grey3. Leaving records ("0") and descType records use
                // darkvlack.
                viewHolder.desc.setTextColor(context.getResources().getColor(R.color.grey3));
                viewHolder.time.setTextColor(context.getResources().getColor(R.color.grey3));
                break;
            case "0":
                if (CommonTools.isEmpty(attendanceInfo.creator))
                    viewHolder.desc.setText("离校");
                else
                    viewHolder.desc.setText(attendanceInfo.creator);
                viewHolder.time.setText(attendanceInfo.time.substring(11, 16));
                viewHolder.desc.setTextColor(context.getResources().getColor(R.color.darkvlack));
                viewHolder.time.setTextColor(context.getResources().getColor(R.color.darkvlack));
                break;
            default:
                // Formats like an entry or leaving row but with descType as the text, then breaks
                // out to the shared grouping code below.
                if (CommonTools.isEmpty(attendanceInfo.type) && !CommonTools.isEmpty(attendanceInfo.descType)) {
                    viewHolder.desc.setText(attendanceInfo.descType);
                    viewHolder.time.setText(attendanceInfo.time.substring(11, 16));
                    viewHolder.desc.setTextColor(context.getResources().getColor(R.color.darkvlack));
                    viewHolder.time.setTextColor(context.getResources().getColor(R.color.darkvlack));
                    break;
                }
                // Placeholder row: the mapped name followed by a "no attendance record yet"
                // message.
                viewHolder.username.setText(map.get(attendanceInfo.userId+";"+attendanceInfo.schoolId)+"暂无考勤记录！");
                // Shows the group header and hides the main body with its short connector. It
                // returns early, so the grouping logic below never runs for placeholders.
                viewHolder.top.setVisibility(View.VISIBLE);
                viewHolder.line.setVisibility(View.GONE);
                viewHolder.main.setVisibility(View.GONE);
                viewHolder.line.setVisibility(View.GONE);
                viewHolder.short_line.setVisibility(View.GONE);
                viewHolder.long_line.setVisibility(View.VISIBLE);
                // Only the final row drops the spacer below it.
                if (position == getCount()-1)
                    viewHolder.space_line.setVisibility(View.GONE);
                else
                    viewHolder.space_line.setVisibility(View.VISIBLE);

                return convertView;
        }
        // The main body is made visible again, since a recycled view may last have been a
        // placeholder row that hid it.
        viewHolder.username.setText(map.get(attendanceInfo.userId+";"+attendanceInfo.schoolId));
        viewHolder.main.setVisibility(View.VISIBLE);

        // Example: rows 0 and 1 are the same person and school, and row 2 is someone else. Row 0
        // has the same group next, is type "1" and is first, so it gets the short line, no spacer
        // and a visible header. Row 1 has a different group next and the same group before, so it
        // gets the long line, a spacer and a hidden header. Row 2 is last and the previous row is
        // a different group, so it gets its header, the long line and a spacer.
        if (position!=getCount()-1){
            AttendanceInfo nextInfo = getItem(position+1);
            if (attendanceInfo.schoolId.equals(nextInfo.schoolId)&&attendanceInfo.userId.equals(nextInfo.userId)){
                // Inside a group, an entry record gets the short connector and any other type gets
                // the long one.
                if (attendanceInfo.type.equals("1")) {
                    viewHolder.short_line.setVisibility(View.VISIBLE);
                    viewHolder.long_line.setVisibility(View.GONE);
                }else{
                    viewHolder.short_line.setVisibility(View.GONE);
                    viewHolder.long_line.setVisibility(View.VISIBLE);
                }
                // No spacer between records of the same group.
                viewHolder.space_line.setVisibility(View.GONE);
                if (position!=0){
                    AttendanceInfo previousInfo = getItem(position-1);
                    if (attendanceInfo.schoolId.equals(previousInfo.schoolId)&&attendanceInfo.userId.equals(previousInfo.userId)) {
                        viewHolder.top.setVisibility(View.GONE);
                        viewHolder.line.setVisibility(View.GONE);
                    }else{
                        viewHolder.top.setVisibility(View.VISIBLE);
                        viewHolder.line.setVisibility(View.VISIBLE);
                    }
                }else{
                    viewHolder.top.setVisibility(View.VISIBLE);
                    viewHolder.line.setVisibility(View.VISIBLE);
                }
            }else{
                // The next record starts a new group, so this row closes its group with the long
                // line and a spacer.
                viewHolder.short_line.setVisibility(View.GONE);
                viewHolder.long_line.setVisibility(View.VISIBLE);
                viewHolder.space_line.setVisibility(View.VISIBLE);
                if (position!=0){
                    AttendanceInfo previousInfo = getItem(position-1);
                    if (attendanceInfo.schoolId.equals(previousInfo.schoolId)&&attendanceInfo.userId.equals(previousInfo.userId)) {
                        viewHolder.top.setVisibility(View.GONE);
                        viewHolder.line.setVisibility(View.GONE);
                    }else{
                        viewHolder.top.setVisibility(View.VISIBLE);
                        viewHolder.line.setVisibility(View.VISIBLE);
                    }
                }else{
                    viewHolder.top.setVisibility(View.VISIBLE);
                    viewHolder.line.setVisibility(View.VISIBLE);
                }
            }
        }else{
            // The last row always gets the long line and a spacer. Its header is shown when it is
            // the only row or when the row before it belongs to a different group.
            if (position==0){
                viewHolder.top.setVisibility(View.VISIBLE);
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.short_line.setVisibility(View.GONE);
                viewHolder.long_line.setVisibility(View.VISIBLE);
                viewHolder.space_line.setVisibility(View.VISIBLE);
            }else{
                AttendanceInfo previousInfo = getItem(position-1);
                if (attendanceInfo.schoolId.equals(previousInfo.schoolId)&&attendanceInfo.userId.equals(previousInfo.userId)) {
                    viewHolder.top.setVisibility(View.GONE);
                    viewHolder.line.setVisibility(View.GONE);
                }else{
                    viewHolder.top.setVisibility(View.VISIBLE);
                    viewHolder.line.setVisibility(View.VISIBLE);
                }
                viewHolder.short_line.setVisibility(View.GONE);
                viewHolder.long_line.setVisibility(View.VISIBLE);
                viewHolder.space_line.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * top and line form the group header, main is the record body, and short_line, long_line and
     * space_line are the timeline connectors and gap.
     */
    class ViewHolder{
        TextView desc;
        TextView time;
        TextView username;
        RelativeLayout main;
        View line;
        View short_line;
        View long_line;
        View space_line;
        View top;
    }

}
