/*
 * Shows consumption records in list order, one row per record, grouped under month headers. Each
 * row shows the amount, a student-and-remark label and the formatted time. A month header appears
 * on the first row and wherever a record's year-month prefix differs from the row above.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.ConsumptionDetail;
import com.daltaria.xiaoxin.util.CommonTools;

import java.util.ArrayList;

/**
 * Adapter over the caller's list, kept by reference; row ids are the positions.
 */
public class ConsumptionAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ConsumptionDetail> consumptionDetails;

    public ConsumptionAdapter(Context mContext, ArrayList<ConsumptionDetail> consumptionDetails) {
        this.mContext = mContext;
        this.consumptionDetails = consumptionDetails;
    }

    @Override
    public int getCount() {
        return consumptionDetails.size();
    }

    @Override
    public ConsumptionDetail getItem(int position) {
        return consumptionDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ConsumptionDetail consumptionDetail = consumptionDetails.get(position);
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_consumption_detail, null);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.month = (TextView) convertView.findViewById(R.id.month);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.layout_month = (LinearLayout) convertView.findViewById(R.id.layout_month);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        // A month header is shown when the first 7 characters of createTime differ from the
        // previous record's, such as yyyy-MM, and hidden when they match. Grouping assumes records
        // arrive sorted so each month is contiguous; a month that reappears later gets a second
        // header.
        if (position == 0){
            holder.layout_month.setVisibility(View.VISIBLE);
            // Header text is characters 0 to 3, a dash, then characters 5 and 6, which are the
            // year and month in a yyyy-MM-… string.
            holder.month.setText(consumptionDetail.createTime.substring(0,4)+"-"+consumptionDetail.createTime.substring(5,7));
        }else {
            if (consumptionDetail.createTime.substring(0,7).equals(getItem(position-1).createTime.substring(0,7))){
                holder.layout_month.setVisibility(View.GONE);
            }else {
                holder.layout_month.setVisibility(View.VISIBLE);
                holder.month.setText(consumptionDetail.createTime.substring(0,4)+"-"+consumptionDetail.createTime.substring(5,7));
            }
        }
        holder.money.setText(consumptionDetail.money);
        // pipelineType "0" adds the charge type in brackets, as name-remark(chargeType); any other
        // value shows name-remark.
        if ("0".equals(consumptionDetail.pipelineType)){
            holder.type.setText(String.format("%s-%s(%s)",consumptionDetail.studentName,consumptionDetail.remark,consumptionDetail.chargeType));
        }else {
            holder.type.setText(String.format("%s-%s",consumptionDetail.studentName,consumptionDetail.remark));
        }
        // createTime is turned into a long timestamp and formatted again by CommonTools for
        // display.
        holder.time.setText(CommonTools.format(CommonTools.dateToLong(consumptionDetail.createTime)));
        return convertView;
    }

    /**
     * Cached child views, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView month;
        TextView time;
        TextView money;
        TextView type;
        LinearLayout layout_month;
    }
}
