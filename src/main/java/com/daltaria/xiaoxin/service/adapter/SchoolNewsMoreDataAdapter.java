package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.News;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.List;

/**
 * 一组学校新闻里第一条之后的各条：小图和标题，最后一条下面没有分隔线
 */
public class SchoolNewsMoreDataAdapter extends BaseAdapter {

    private Context mContext;
    private List<News> list;

    public SchoolNewsMoreDataAdapter(Context context, List<News> list) {
        this.mContext = context;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.layout_onlineschool_news_listview_notfirstitem, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        News news = list.get(position);
        // The else branch must always set an image. A recycled row would otherwise keep the
        // picture of the item it showed before.
        if (CommonTools.isEmpty(news.picUrl)) {
            holder.image.setImageResource(R.mipmap.falseimg);
        } else {
            // picUrl is a server path that is appended to Global.baseURL. The picture is requested
            // at 50×50.
            LoadingImgUtil.displayImageWithImageSize(Global.baseURL + news.picUrl, holder.image, new ImageSize(50, 50), null, false);
        }
        holder.desc.setText(news.newsTitle);
        // This is recomputed on every bind because a recycled row may have been the last one. With
        // 3 items, only position 2 hides the line.
        holder.line.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView desc;
        View line;
    }
}
