package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.DeviceModel;

import java.util.List;

/**
 * 直播设备（摄像头）选择格子：每格显示设备的视角名称，选中的设备（ischecked 为 "1"）高亮
 */
public class VideoGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<DeviceModel> deviceList;

    public VideoGridAdapter(Context context, List<DeviceModel> devices) {
        mContext = context;
        deviceList = devices;
    }

    @Override
    public int getCount() {
        // A null device list shows as an empty grid.
        return deviceList == null ? 0 : deviceList.size();
    }

    /**
     * The return type is narrowed to DeviceModel so getView can use it without a cast.
     */
    @Override
    public DeviceModel getItem(int position) {
        return deviceList.get(position);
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
            convertView = View.inflate(mContext, R.layout.layout_videograditem, null);
            holder.angle = (TextView) convertView.findViewById(R.id.tv_angleview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceModel device = getItem(position);
        holder.angle.setText(device.getS_angle_view());
        // Only the exact string "1" counts as selected. A null or any other value draws the
        // unselected colours, and calling equals on the literal avoids a null dereference.
        if ("1".equals(device.getIschecked())) {
            holder.angle.setBackgroundColor(mContext.getResources().getColor(R.color.blue1));
            holder.angle.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            // Both branches set the background and the text colour, because cells are recycled.
            holder.angle.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.angle.setTextColor(mContext.getResources().getColor(R.color.text_color));
        }
        return convertView;
    }

    class ViewHolder {
        TextView angle;
    }
}
