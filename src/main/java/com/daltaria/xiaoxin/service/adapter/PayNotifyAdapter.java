package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.PayBillNotify;

import java.util.ArrayList;

/**
 * 缴费通知列表：标题、学生、金额、生成时间和支付状态。
 */
public class PayNotifyAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<PayBillNotify> notifies;

    public PayNotifyAdapter(Context mContext, ArrayList<PayBillNotify> notifies) {
        this.mContext = mContext;
        this.notifies = notifies;
    }

    @Override
    public int getCount() {
        // notifies must not be null.
        return notifies.size();
    }

    @Override
    public PayBillNotify getItem(int position) {
        return notifies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the root layout_ attributes of item_pay_notify are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_notify, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_notify_title);
            holder.student = (TextView) convertView.findViewById(R.id.tv_notify_student);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_notify_amount);
            holder.time = (TextView) convertView.findViewById(R.id.tv_notify_time);
            holder.state = (TextView) convertView.findViewById(R.id.tv_notify_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PayBillNotify notify = notifies.get(position);
        holder.title.setText(notify.title);
        // Joining with + prints "null" for a missing name or class.
        holder.student.setText(notify.studentName + " " + notify.className);
        // The amount is shown unformatted after the yuan sign.
        holder.amount.setText("￥" + notify.amount);
        holder.time.setText(notify.createTime);
        holder.state.setText(notify.stateName);
        return convertView;
    }

    private static class ViewHolder {
        TextView title, student, amount, time, state;
    }
}
