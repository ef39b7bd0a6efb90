package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.News;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

/**
 * 历史资讯列表：每行一条资讯，图片、标题、摘要和发布时间；点开详情由列表的点击处理
 */
public class HistoryXxNewsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<News> list;

    public HistoryXxNewsAdapter(Context context, ArrayList<News> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getItem still expects a non-null list.
        return list == null ? 0 : list.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.historyxxnews_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        News news = list.get(position);
        holder.title.setText(news.newsTitle);
        holder.desc.setText(news.desc);
        // An empty time is shown as blank and is never passed to formatDateTime.
        holder.time.setText(CommonTools.isEmpty(news.newsTime) ? "" : CommonTools.formatDateTime(news.newsTime));
        if (CommonTools.isEmpty(news.picUrl)) {
            // The placeholder also resets a recycled row that had a picture.
            holder.image.setImageResource(R.mipmap.falseimg);
        } else {
            // picUrl is relative and is prefixed with Global.baseURL.
            LoadingImgUtil.displayLongImageSize(Global.baseURL + news.picUrl, holder.image, null);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView desc;
        TextView time;
    }
}
