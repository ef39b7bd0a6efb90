/*
 * Feeds a semicolon-separated string of picture paths into a grid, one cell per path. Each cell
 * loads its picture from Global.baseURL or shows a placeholder, and getView reuses convertView
 * through the GridImg tag holder.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    private String pics[] = null;

    public ImageAdapter(Context context, String pics) {
        this.context = context;
        // pics must not be null. String.split drops trailing empty strings, so "a;b;" gives two
        // cells, while "a;;b" keeps an empty middle entry that getView shows as the placeholder.
        this.pics = pics.split(";");
    }

    @Override
    public int getCount() {
        return pics.length;
    }

    @Override
    public Object getItem(int position) {
        return pics[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridImg gridPic;
        if (convertView == null) {
            gridPic = new GridImg();
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
            gridPic.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(gridPic);
        } else {
            gridPic = (GridImg) convertView.getTag();
        }
        if (pics[position] == null || pics[position].equals("")) {
            gridPic.img.setImageResource(R.mipmap.falseimg);
        } else {
            // Rewrites the /pimgs/ path segment to /psmg/ before loading, leaving the rest of the
            // path unchanged.
            String bitmapName = pics[position].replace("/pimgs/", "/psmg/");
            LoadingImgUtil.loadimg(Global.baseURL + bitmapName,gridPic.img,null,false);
        }
        // Each cell is marked not clickable, not pressed and disabled, so it shows no pressed or
        // enabled state of its own.
        convertView.setClickable(false);
        convertView.setPressed(false);
        convertView.setEnabled(false);
        return convertView;
    }

    static class GridImg {
        ImageView img;
    }
}
