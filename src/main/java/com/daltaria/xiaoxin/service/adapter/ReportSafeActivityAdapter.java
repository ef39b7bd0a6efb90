/*
 * Shows check-in records from a shared list as a two-column list, pairing elements 1 and 2, 3 and
 * 4, and so on, while element 0 is never drawn by this adapter. getCount turns the list size into
 * a row count, and getView maps row position p to elements 2p+1 and 2p+2, hiding the right-hand
 * cell when the last pair is incomplete. Each cell shows the day, clock time, remark with a fixed
 * suffix and year.month cut from the record's time string, plus a photo that opens
 * ClazzPhotoActivity when tapped. The list is held by reference, not copied.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.ChildCheckInfo;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.List;

public class ReportSafeActivityAdapter extends BaseAdapter {
    Context mCtx;
    List<ChildCheckInfo> data;
    public ReportSafeActivityAdapter(List<ChildCheckInfo> data,Context mCtx){
        this.data = data;
        this.mCtx = mCtx;

    }
    @Override
    public int getCount() {
        // Without this guard an empty list would fall through to the odd branch, because -1 % 2 is
        // -1 in Java, and would report one row that has no elements behind it.
        if (data.size() == 0) {
            return 0;
        } else {
            // Rows cover elements 1 to n-1, two per row, rounding up. With n=5 there are 4
            // elements, which fill 2 rows. With n=4 there are 3 elements, so 3/2+1 = 2 rows and
            // the last is half filled. With n=1 there are 0 rows.
            if ((data.size() - 1) % 2 == 0) {
                return (data.size() - 1) / 2;
            } else {
                return (data.size() - 1) / 2 + 1;
            }
        }
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Recycled rows keep their holder in the view tag, so the findViewById lookups run only
        // when a new row is inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.activity_reportsafety_list_item, null);
            viewHolder.data1 = (TextView) convertView.findViewById(R.id.data1);
            viewHolder.time_report1 = (TextView) convertView.findViewById(R.id.time_report1);
            viewHolder.who_report1 = (TextView) convertView.findViewById(R.id.who_report1);
            viewHolder.year_month1 = (TextView) convertView.findViewById(R.id.year_month1);
            viewHolder.image1 = (RectImageView) convertView.findViewById(R.id.image1);
            viewHolder.data = (TextView) convertView.findViewById(R.id.data);
            viewHolder.time_report = (TextView) convertView.findViewById(R.id.time_report);
            viewHolder.who_report = (TextView) convertView.findViewById(R.id.who_report);
            viewHolder.year_month = (TextView) convertView.findViewById(R.id.year_month);
            viewHolder.image = (RectImageView) convertView.findViewById(R.id.image);
            viewHolder.layout_2 = (RelativeLayout) convertView.findViewById(R.id.layout_2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The left cell shows element 2p+1, so row 0 uses element 1. The time string is cut at
        // fixed offsets: year 0–3, month 5–6, day 8–9 and clock time 11–18. It must be at least 19
        // characters long, or substring throws StringIndexOutOfBoundsException.
        viewHolder.data1.setText(data.get(position * 2 + 1).getTime().substring(8, 10));
        viewHolder.time_report1.setText(data.get(position * 2 + 1).getTime().substring(11, 19));
        viewHolder.who_report1.setText(data.get(position * 2 + 1).getRemark() + "报平安");
        viewHolder.year_month1.setText(data.get(position * 2 + 1).getTime().substring(0, 4) + "." + data.get(position * 2 + 1).getTime().substring(5, 7));
        // The image is requested at 157dp square, converted to pixels for the current screen
        // density, with the server base URL prefixed to the record's stored path.
        LoadingImgUtil.displayImageWithImageSize(Global.baseURL + data.get(position * 2 + 1).getImage(),viewHolder.image1,new ImageSize(CommonTools.dip2px(mCtx, 157),CommonTools.dip2px(mCtx, 157)),null,false);
        // The listener is replaced on every bind so a recycled row opens the photo of its current
        // record, not the record it showed before; the final position is captured for the click.
        viewHolder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent photo = new Intent(mCtx, ClazzPhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("ID",0);
                // The photo screen receives one full image URL under pics, built the same way as
                // the displayed image.
                bundle.putString("pics", Global.baseURL+data.get(position * 2 + 1).getImage());
                bundle.putBoolean("question", true);
                photo.putExtras(bundle);
                mCtx.startActivity(photo);

            }
        });
        // The right cell is hidden only when the number of shown elements, n-1, is odd and this is
        // the last row, that is when 2p+2 equals n. For example, with n=4, row 1 would need
        // element 4, which does not exist.
        if ((data.size() - 1) % 2 != 0 && position * 2 + 2 == data.size()) {
            viewHolder.layout_2.setVisibility(View.GONE);
        } else {
            // Visibility is set back explicitly because a recycled row may have been hidden when
            // it last showed an incomplete pair.
            viewHolder.layout_2.setVisibility(View.VISIBLE);
            viewHolder.data.setText(data.get(position * 2 + 2).getTime().substring(8, 10));
            viewHolder.time_report.setText(data.get(position * 2 + 2).getTime().substring(11, 19));
            viewHolder.who_report.setText(data.get(position * 2 + 2).getRemark() + "报平安");
            viewHolder.year_month.setText(data.get(position * 2 + 2).getTime().substring(0, 4) + "." + data.get(position * 2 + 2).getTime().substring(5, 7));
            LoadingImgUtil.displayImageWithImageSize(Global.baseURL + data.get(position * 2 + 2).getImage(),viewHolder.image,new ImageSize(CommonTools.dip2px(mCtx, 157),CommonTools.dip2px(mCtx, 157)),null,false);
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent photo = new Intent(mCtx, ClazzPhotoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("ID",0);
                    bundle.putString("pics", Global.baseURL+data.get(position * 2 + 2).getImage());
                    bundle.putBoolean("question", true);
                    photo.putExtras(bundle);
                    mCtx.startActivity(photo);

                }
            });
        }

        return convertView;
    }
    /**
     * Cached child views of one row: fields ending in 1 show element 2p+1, and the others show
     * element 2p+2, whose cell is toggled through layout_2.
     */
    class ViewHolder {
        TextView data1, time_report1, data, who_report1, year_month1, who_report, year_month, time_report;
        RectImageView image1, image;
        RelativeLayout layout_2;
    }
}
