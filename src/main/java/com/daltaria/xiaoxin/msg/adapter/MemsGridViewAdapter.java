/*
 * Binds User entries to grid cells that each show an avatar, the user's fullName and a marker for
 * unregistered users. Cells are recycled through convertView with a GridImg tag, and every bind
 * sets all three views again, so a reused cell carries nothing over from its previous user.
 */
package com.daltaria.xiaoxin.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class MemsGridViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<User> list;

    public MemsGridViewAdapter(Context context, ArrayList<User> list) {
        this.context = context;
        this.list = list;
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
        // The holder is built only for a freshly inflated cell; the tag is then read the same way
        // for new and recycled cells.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_mems, null);
            GridImg gridImg = new GridImg();
            gridImg.img = (ImageView) convertView.findViewById(R.id.img);
            gridImg.title = (TextView) convertView.findViewById(R.id.title);
            gridImg.isregister = (TextView) convertView.findViewById(R.id.isregister);
            convertView.setTag(gridImg);
        }

        GridImg gridImg = (GridImg) convertView.getTag();
        // An empty image URL falls back to the default head; any other is loaded from
        // Global.baseURL plus the relative path.
        if (CommonTools.isEmpty(list.get(position).userImageUrl)) {
            gridImg.img.setImageResource(R.mipmap.default_head);

        } else {
            LoadingImgUtil.loadimg(Global.baseURL + list.get(position).userImageUrl, gridImg.img, null, true);
        }
        gridImg.title.setText(list.get(position).fullName);

        // registered is checked for null first, and only the exact value "0" shows the
        // unregistered marker.
        if (list.get(position).registered != null && list.get(position).registered.equals("0")) {
            gridImg.isregister.setVisibility(View.VISIBLE);
        } else {
            gridImg.isregister.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class GridImg {
        ImageView img;
        TextView title;

        TextView isregister;
    }
}
