package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.Video;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择小视频底部弹出的相册列表：每行一个相册（第一个视频的画面、相册名、视频数）。
 * 行的顺序就是 map 的 keySet 顺序，调用处按同样的顺序把位置换回相册名
 */
public class SelectVideoActivity_BottomListDialogAdapter extends BaseAdapter {
    private Context context;
    private Map<String, List<Video>> allList;
    private List<String> albums = new ArrayList<>();

    public SelectVideoActivity_BottomListDialogAdapter(Context context, Map<String, List<Video>> allList) {
        this.context = context;
        setAllList(allList);
    }

    public void setAllList(Map<String, List<Video>> allList) {
        this.allList = allList;
        // A fresh list is built on each call, so rows follow the map's current keySet order. A
        // null map gives zero rows.
        albums = new ArrayList<>();
        if (allList != null) {
            albums.addAll(allList.keySet());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the album's video list, not the album name.
        return allList.get(albums.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_video_directory_item, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_dir_cover);
            holder.name = (TextView) convertView.findViewById(R.id.tv_dir_name);
            holder.count = (TextView) convertView.findViewById(R.id.tv_dir_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String album = albums.get(position);
        // An album with a null or empty list shows "0个" and the placeholder cover.
        List<Video> videos = allList.get(album);
        holder.name.setText(album);
        holder.count.setText((videos == null ? 0 : videos.size()) + "个");
        if (videos != null && !videos.isEmpty()) {
            // The cover is the first video's local path, loaded at 80×80.
            LoadingImgUtil.displayLocalImage(videos.get(0).getPath(), holder.cover, new ImageSize(80, 80));
        } else {
            holder.cover.setImageResource(R.mipmap.falseimg);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
    }
}
