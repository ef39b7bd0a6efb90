package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;

import java.util.ArrayList;

/**
 * 表情网格的适配器: one cell per emoji text of the list, drawn with its picture from map (text to
 * drawable id), and after them one more cell, the delete key. So getCount() is the list size + 1
 * and the last position is the delete key; getItem gives the emoji text, e.g. "[微笑]".
 */
public class EmojiGridViewAdapter extends BaseAdapter {
    private final Context context;
    private final int itemWidth;
    private final ArrayList<String> list;
    private final ArrayMap<String, Integer> map;

    public EmojiGridViewAdapter(Context context, int itemWidth, ArrayList<String> list, ArrayMap<String, Integer> map) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.list = list;
        this.map = map;
    }

    @Override
    public int getCount() {
        // The extra cell is the delete key, so an empty list still shows the delete key.
        return list.size() + 1;
    }

    @Override
    public String getItem(int position) {
        // Do not call this with the last position. The delete key has no text, and the call would
        // go past the end of the list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only an ImageView built here is reused. Any other convertView is replaced by a new
        // square cell.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The padding is a sixth of the width on each side. For example, an itemWidth of 90
            // gives padding of 15, leaving 60 for the picture.
            int padding = itemWidth / 6;
            imageView.setPadding(padding, padding, padding, padding);
        }
        if (position == getCount() - 1) {
            imageView.setImageResource(R.mipmap.emoji_delete);
        } else {
            Integer resId = map == null ? null : map.get(list.get(position));
            if (resId != null) {
                imageView.setImageResource(resId);
            } else {
                // Text with no picture clears the image, so a recycled cell does not show an old
                // emoji.
                imageView.setImageDrawable(null);
            }
        }
        return imageView;
    }
}
