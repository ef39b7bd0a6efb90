/*
 * Adapter for a list of circle type labels: each row shows a model's title1 over a background
 * image. A click on the row's layout passes title1 and the position to the listener set through
 * setItemOnClickListener. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.daltaria.xiaoxin.cricle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CircleCreateCircleSelectTypeAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CircleCreateTypeModel> data;

    public CircleCreateCircleSelectTypeAdapter(ArrayList<CircleCreateTypeModel> CircleCreateTypeModels, Context pContext) {
        context = pContext;
        data = CircleCreateTypeModels;
    }

    @Override
    public int getCount() {
        // data must be non-null; the adapter keeps the list passed to the constructor and reads it
        // directly.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        final CircleCreateTypeModel model = data.get(position);
        // A fresh row inflates the layout and caches its three views in the tag, while a recycled
        // row reuses them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_circle_label_listitem, null);
            holder.text_label_view_layout = (LinearLayout) convertView.findViewById(R.id.text_label_view_layout);
            holder.image_label_view = (ImageView) convertView.findViewById(R.id.image_label_view);
            holder.text_label_view = (TextView) convertView.findViewById(R.id.text_label_view);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text_label_view.setText(model.title1);

        // Set again on every call, so a recycled row reports the model and position it shows now.
        holder.text_label_view_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.itemClicklistener(model.title1, position);
                }
            }
        });

        // Images rotate by the number of getView calls, not by position. Calls 0 to 5 get labels
        // 1, 2, 3, 4, 1 and 2, so a row redrawn after scrolling can get a different image.
        if (flagcount >= imageint.length)
            flagcount = 0;
        holder.image_label_view.setBackgroundResource(imageint[flagcount]);
        flagcount++;
        return convertView;
    }

    @SuppressLint("ResourceAsColor")
    private static class ViewHolder {
        private ImageView image_label_view;
        private TextView text_label_view;
        private LinearLayout text_label_view_layout;
    }

    private int flagcount = 0;
    private int[] imageint = new int[]{R.drawable.circle_label1, R.drawable.circle_label2, R.drawable.circle_label3, R.drawable.circle_label4};

    //声明一个点击监听的接口
    public interface ItemOnClickListener {
        void itemClicklistener(String text, int posi);
    }

    /**
     * Stays null until set, and clicks before then do nothing.
     */
    ItemOnClickListener itemOnClickListener;

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

}
