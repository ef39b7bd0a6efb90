package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.util.CommonTools;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 下载到本机的课件：文件类型图标、文件名、大小和下载时间。s_pic 为课件的本地路径。
 */
public class CourseAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Article> articles;

    public CourseAdapter(Context context, ArrayList<Article> articles) {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_course_file_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.size = (TextView) convertView.findViewById(R.id.size);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Article article = articles.get(position);
        // fileName is preferred; s_title is used only when fileName is empty.
        String name = TextUtils.isEmpty(article.fileName) ? article.s_title : article.fileName;
        holder.title.setText(name);
        // Text after the last dot. With no dot lastIndexOf gives -1, so the whole name is used.
        String ext = name == null ? "" : name.substring(name.lastIndexOf(".") + 1);
        holder.image.setImageResource(CommonTools.getFileImgResource(ext));
        // 大小以本地文件为准：不足 1024 字节按 1KB，满 1024KB 以 MB 显示
        long length = TextUtils.isEmpty(article.s_pic) ? 0 : new File(article.s_pic).length();
        if (length < 1024) {
            holder.size.setText("1KB");
        } else if (length < 1024 * 1024) {
            // E.g. 1536 bytes shows 1.50KB, and 3145728 bytes shows 3.00MB on the next branch.
            holder.size.setText(new DecimalFormat("0.00").format(length / 1024.0) + "KB");
        } else {
            holder.size.setText(new DecimalFormat("0.00").format(length / 1024.0 / 1024.0) + "MB");
        }
        holder.time.setText(TextUtils.isEmpty(article.s_creater_time) ? "" : article.s_creater_time);
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView size;
        TextView time;
    }
}
