/*
 * Lists attendance records, grouping consecutive records that share an id under one header. It can
 * also show a single "no records" row. getCount decides between the data rows and the one hint row
 * and records that choice in isNoData, which getView then reads. The label set by setType changes
 * both the hint text and how each row is drawn. In getView the connector views are chosen by
 * comparing a record's id with its neighbours: the header shows only on the first record of a run,
 * and a short line joins records inside a run.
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

public class ClassAttendanceDetailListViewAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<AttendanceInfo> list;
    /**
     * Holds the category label set by setType. It is empty until setType is called, so the hint
     * then reads "暂无记录!".
     */
    private String type = "";
    /**
     * Set true only when the list is empty and isShow is true. It is recomputed on every getCount.
     */
    private boolean isNoData = false;
    private boolean isShow = false;

    public ClassAttendanceDetailListViewAdapter(Context context, ArrayList<AttendanceInfo> list, boolean isShow) {
        this.context = context;
        this.list = list;
        this.isShow = isShow;
        isNoData = list.isEmpty() && isShow ? true : false;
    }

    @Override
    public int getCount() {
        int size = 0;
        // an empty list still shows one row holding the no-data hint
        if (list.isEmpty() && isShow) {
            size = 1;
            // The flag is refreshed here because isShow and the list contents can change after
            // construction. getView relies on getCount having run first, which ListView does
            // before it asks for rows.
            isNoData = true;
        } else {
            size = list.size();
            isNoData = false;
        }

        return size;
    }


    @Override
    public AttendanceInfo getItem(int position) {
        // In the no-data row getView never calls this, so the empty list is never indexed.
        return list.get(position);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_attendanceinfo, null);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.nodata = (TextView) convertView.findViewById(R.id.nodata);

            holder.short_line = convertView.findViewById(R.id.short_line);
            holder.long_line = convertView.findViewById(R.id.long_line);
            holder.space_line = convertView.findViewById(R.id.space_line);

            holder.line = convertView.findViewById(R.id.line);
            holder.main = (RelativeLayout) convertView.findViewById(R.id.main);
            holder.top = convertView.findViewById(R.id.top);

            // These two labels are hidden once when the row is inflated. Nothing in getView shows
            // them again.
            convertView.findViewById(R.id.tv_qingjia).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_weidaka).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.username.getLayoutParams();
            // 15 dp is converted to pixels for the current screen density. It is set only at
            // inflation because recycled rows keep their layout params.
            lp.leftMargin = CommonTools.dip2px(context, 15);
            holder.username.setLayoutParams(lp);
            convertView.setTag(holder);

        }

        // The hint row hides every record and connector view, so it does not inherit visibility
        // from a recycled record row.
        if (isNoData && isShow) {
            holder.top.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
            holder.main.setVisibility(View.GONE);

            holder.short_line.setVisibility(View.GONE);
            holder.long_line.setVisibility(View.GONE);
            holder.space_line.setVisibility(View.GONE);
            holder.nodata.setVisibility(View.VISIBLE);
            holder.nodata.setText("暂无" + type + "记录!");
        } else {
            holder.nodata.setVisibility(View.GONE);
            AttendanceInfo info = getItem(position);
            // Record type "1" defaults to "进校" and type "0" to "离校", unless a creator is present.
            // The two differ only in text colour.
            if (info.type.equals("1")) {
                if (CommonTools.isEmpty(info.creator)) {
                    holder.desc.setText("进校");
                } else {
                    holder.desc.setText(info.creator);
                }

                // This assumes a timestamp laid out as yyyy-MM-dd HH:mm:ss, where characters 11 to
                // 15 are HH:mm. For example a time ending "08:05:30" shows "08:05".
                holder.time.setText(info.time.substring(11, 16));
                holder.desc.setTextColor(context.getResources().getColor(R.color.grey3));
                holder.time.setTextColor(context.getResources().getColor(R.color.grey3));
            } else if (info.type.equals("0")) {
                if (CommonTools.isEmpty(info.creator)) {
                    holder.desc.setText("离校");
                } else {
                    holder.desc.setText(info.creator);
                }
                holder.time.setText(info.time.substring(11, 16));
                holder.desc.setTextColor(context.getResources().getColor(R.color.darkvlack));
                holder.time.setTextColor(context.getResources().getColor(R.color.darkvlack));
            } else if (type.equals("未打卡")) {
                // Names over 8 characters are cut to their first 8 plus "...". A 10-character name
                // therefore shows 8 characters followed by the ellipsis.
                holder.username.setText(info.userName.length() > 8 ? info.userName.substring(0, 8) +
                        "..." : info.userName);
                holder.top.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
                holder.main.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
                holder.short_line.setVisibility(View.GONE);
                holder.long_line.setVisibility(View.VISIBLE);
                holder.space_line.setVisibility(View.VISIBLE);
                return convertView;
            }
            String username = info.userName.length() > 8 ? info.userName.substring(0, 8) + "..." :
                    info.userName;
            holder.username.setText(username + ":");
            // On the late and early-leave tabs the description is replaced by the tab label
            // itself, even for records that set desc above.
            if (type.equals("早退") || type.equals("迟到")) {
                holder.desc.setText(type);
                holder.time.setText(info.time.substring(11, 16));
                holder.desc.setTextColor(context.getResources().getColor(R.color.grey3));
                holder.time.setTextColor(context.getResources().getColor(R.color.grey3));
            } else if (TextUtils.isEmpty(info.type)) {
                if (CommonTools.isEmpty(info.abnormalReason)) {
                    String userName = info.userName.length() > 8 ? info.userName.substring(0, 8) +
                            "..." : info.userName;
                    holder.username.setText(userName + ":" + "暂无考勤记录！");
                    holder.top.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.GONE);
                    holder.main.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                    holder.short_line.setVisibility(View.GONE);
                    holder.long_line.setVisibility(View.VISIBLE);
                    // The space line is dropped on the last row so no trailing gap appears below
                    // the list.
                    if (position == getCount() - 1) {
                        holder.space_line.setVisibility(View.GONE);
                    } else {
                        holder.space_line.setVisibility(View.VISIBLE);
                    }
                    return convertView;
                } else {
                    holder.desc.setText(info.abnormalReason);
                    holder.time.setText(info.time.substring(11, 16));
                    holder.desc.setTextColor(context.getResources().getColor(R.color.darkvlack));
                    holder.time.setTextColor(context.getResources().getColor(R.color.darkvlack));
                }
            }

            holder.main.setVisibility(View.VISIBLE);

            // Connectors depend on the next record. For ids A, A, B, row 0 gets a short or long
            // line and no space, row 1 ends the run with a long line and a space, and row 2 is
            // last.
            if (position != getCount() - 1) {
                AttendanceInfo info_next = getItem(position + 1);
                if (info.id.equals(info_next.id)) {
                    // Inside a run, a short line follows an entry record or an abnormal-reason
                    // record, and a long line follows any other record.
                    if (info.type.equals("1")) {
                        holder.short_line.setVisibility(View.VISIBLE);
                        holder.long_line.setVisibility(View.GONE);
                    } else if (CommonTools.isEmpty(info.type) && !CommonTools
                            .isEmpty(info.abnormalReason)) {
                        holder.short_line.setVisibility(View.VISIBLE);
                        holder.long_line.setVisibility(View.GONE);
                    } else {
                        holder.short_line.setVisibility(View.GONE);
                        holder.long_line.setVisibility(View.VISIBLE);
                    }
                    holder.space_line.setVisibility(View.GONE);
                    // The header and its divider show only when this row starts a new id, meaning
                    // it is the first row or the previous id differs.
                    if (position != 0) {
                        AttendanceInfo info_old = getItem(position - 1);
                        if (info.id.equals(info_old.id)) {
                            holder.top.setVisibility(View.GONE);
                            holder.line.setVisibility(View.GONE);
                        } else {
                            holder.top.setVisibility(View.VISIBLE);
                            holder.line.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.top.setVisibility(View.VISIBLE);
                        holder.line.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.short_line.setVisibility(View.GONE);
                    holder.long_line.setVisibility(View.VISIBLE);
                    holder.space_line.setVisibility(View.VISIBLE);
                    if (position != 0) {
                        AttendanceInfo info_old = getItem(position - 1);
                        if (info.id.equals(info_old.id)) {
                            holder.top.setVisibility(View.GONE);
                            holder.line.setVisibility(View.GONE);
                        } else {
                            holder.top.setVisibility(View.VISIBLE);
                            holder.line.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.top.setVisibility(View.VISIBLE);
                        holder.line.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // The last row always closes its run with a long line and a space line.
                if (position != 0) {
                    AttendanceInfo info_old = getItem(position - 1);
                    if (info.id.equals(info_old.id)) {
                        holder.top.setVisibility(View.GONE);
                        holder.line.setVisibility(View.GONE);
                    } else {
                        holder.top.setVisibility(View.VISIBLE);
                        holder.line.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.top.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                }
                holder.short_line.setVisibility(View.GONE);
                holder.long_line.setVisibility(View.VISIBLE);
                holder.space_line.setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }

    class ViewHolder {
        View top;
        TextView time;
        TextView desc;
        TextView username;
        TextView nodata;

        View short_line;
        View long_line;
        View space_line;

        View line;
        RelativeLayout main;
    }

    /**
     * Maps a tab index from 0 to 4 to its label. Any other index leaves the current label
     * unchanged.
     */
    public void setType(int typePosition) {
        switch (typePosition) {
            case 0:
                type = "考勤";
                break;
            case 1:
                type = "实到";
                break;
            case 2:
                type = "未打卡";
                break;
            case 3:
                type = "迟到";
                break;
            case 4:
                type = "早退";
                break;
        }
    }

    /**
     * The new value takes effect on the next getCount, so callers need notifyDataSetChanged to
     * redraw.
     */
    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }
}
