/*
 * Lists groups of news (OutNews), each holding a list of News, using one of two row layouts chosen
 * by group size. A group of one gets a card with picture, title, summary and time. A larger group
 * shows its first item in a top section and all of its items in a nested NestFullListView, with
 * the first one hidden there. Every tap that opens DetailNewsActivity first clears canOpen, so
 * later taps do nothing until setCanOpen(true) is called again.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.News;
import com.daltaria.xiaoxin.model.OutNews;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.NoScrollListView;
import com.daltaria.xiaoxin.view.nestlistview.NestFullListView;
import com.daltaria.xiaoxin.view.nestlistview.NestFullListViewAdapter;
import com.daltaria.xiaoxin.view.nestlistview.NestFullViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListNewsAdapter extends BaseAdapter {
    /**
     * One-shot gate for opening news details; it is false by default with the two-argument
     * constructor, so nothing opens until setCanOpen(true) is called.
     */
    private boolean canOpen;
    private ArrayList<OutNews> data;
    private List<News> datab;
    private String currentYear = "";
    private Context mContext = null;

    /**
     * View type ids; they must stay within 0 to getViewTypeCount() - 1, as BaseAdapter recycling
     * requires.
     */
    private int ONEDATA = 0;
    private int MOREDATA = 1;
    private int width;

    public ListNewsAdapter(Context ctx, ArrayList<OutNews> data) {
        this.mContext = ctx;
        this.data = data;
        currentYear = Calendar.getInstance().get(Calendar.YEAR) + "";
        width = CommonTools.dip2px(ctx, 100);
    }

    public ListNewsAdapter(Context ctx, ArrayList<OutNews> data, boolean canOpen) {
        this.mContext = ctx;
        this.data = data;
        currentYear = Calendar.getInstance().get(Calendar.YEAR) + "";
        width = CommonTools.dip2px(ctx, 100);
        this.canOpen = canOpen;
    }

    public void setCanOpen(boolean canOpen) {
        this.canOpen = canOpen;
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because getViewTypeCount and getItemViewType are overridden, the list hands each builder
        // only a convertView inflated from its own layout, whose tagged holder already has that
        // layout's fields filled.
        return getItemViewType(position) == ONEDATA ? getOneDataView(position, convertView) : getMoreDataView(position, convertView);
    }

    private View getOneDataView(int position, View convertView) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.layout_schoolnews_item_onedata, null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.time);
            holder.tv_title = (TextView) convertView.findViewById(R.id.desc);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.image);
            holder.brief = (TextView) convertView.findViewById(R.id.brief);
            holder.video_re = (LinearLayout) convertView.findViewById(R.id.video_re);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both builders read element 0, so each OutNews must hold at least one News.
        final News news = data.get(position).listNews.get(0);
        holder.tv_title.setText(news.newsTitle);
        holder.brief.setText(news.desc);
        holder.tv_time.setText(CommonTools.formatDateTime(news.newsTime));
        if (CommonTools.isEmpty(news.picUrl)) {
            holder.iv_icon.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.displayLongImageSize(Global.baseURL + news.picUrl, holder.iv_icon, null);
        }
        // The listener is replaced on every bind so it captures this row's News.
        holder.video_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the gate before starting the activity means a second tap during the
                // transition opens nothing.
                if(canOpen) {
                    ListNewsAdapter.this.canOpen = false;
                    Intent intent = new Intent(mContext, DetailNewsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("newsCode", news.newsCode);
                    bundle.putString("url", news.url);
                    bundle.putString("picurl", Global.baseURL + news.picUrl);
                    bundle.putString("title", news.newsTitle);
                    bundle.putBoolean("isShowTrueTitle", true);
                    bundle.putString("desc", news.desc);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }

            }
        });
        return convertView;
    }

    private View getMoreDataView(int position, View convertView) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.layout_schoolnews_item_moredata, null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.time);
            holder.relation_top = (RelativeLayout) convertView.findViewById(R.id.relation_top);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.nestFullList = (NestFullListView) convertView.findViewById(R.id.nestFullList);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The group's time and top section both come from its first News.
        holder.tv_time.setText(CommonTools.formatDateTime(data.get(position).listNews.get(0).newsTime));
        final ArrayList<News> listNews = data.get(position).listNews;
        if (CommonTools.isEmpty(listNews.get(0).picUrl)) {
            holder.image.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.displayLongImageSize(Global.baseURL + listNews.get(0).picUrl, holder.image, null);
        }
        holder.desc.setText(listNews.get(0).newsTitle);
        holder.relation_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canOpen) {
                    ListNewsAdapter.this.canOpen = false;
                    News news = listNews.get(0);
                    if (news != null) {
                        Intent intent = new Intent(mContext, DetailNewsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("newsCode", news.newsCode);
                        bundle.putString("url", news.url);
                        bundle.putString("picurl", Global.baseURL + news.picUrl);
                        bundle.putString("title", news.newsTitle);
                        bundle.putBoolean("isShowTrueTitle", true);
                        bundle.putString("desc", news.desc);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        // The nested list receives the whole group, including item 0 already shown on top, so its
        // positions match listNews indexes. With three news, the top shows item 0, nested rows 1
        // and 2 are visible, and row 2 loses its divider.
        holder.nestFullList.setAdapter(new NestFullListViewAdapter<News>(R.layout.layout_onlineschool_news_listview_notfirstitem, listNews) {
            @Override
            public void onBind(int position, News news, NestFullViewHolder holder) {
                // The first item is already shown in the top section
                if (position != 0) {
                    ImageView view = (ImageView) holder.getView(R.id.image);

                    if (CommonTools.isEmpty(news.picUrl)) {
                        view.setImageResource(R.mipmap.falseimg);
                    } else {
                        // Nested thumbnails are requested at 50 by 50 through ImageSize.
                        LoadingImgUtil.displayImageWithImageSize(Global.baseURL + news.picUrl,view, new ImageSize(50, 50), null,false);
                    }
                    holder.setText(R.id.desc, news.newsTitle);
                } else {
                    holder.getConvertView().setVisibility(View.GONE);
                }
                // Hides the divider under the last nested row.
                if (position == listNews.size() - 1) {
                    View view1 = holder.getView(R.id.line);
                    view1.setVisibility(View.GONE);
                }
            }
        });
        holder.nestFullList.setOnItemClickListener(new NestFullListView.OnItemClickListener() {
            @Override
            public void onItemClick(NestFullListView parent, View view, int position) {
                if(canOpen) {
                    ListNewsAdapter.this.canOpen = false;
                    // position indexes listNews directly because the hidden item 0 still occupies
                    // slot 0 of the nested list.
                    News news = listNews.get(position);
                    if (news != null) {
                        Intent intent = new Intent(mContext, DetailNewsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("newsCode", news.newsCode);
                        bundle.putString("url", news.url);
                        bundle.putBoolean("isShowTrueTitle", true);
                        bundle.putString("picurl", Global.baseURL + news.picUrl);
                        bundle.putString("title", news.newsTitle);
                        bundle.putString("desc", news.desc);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Groups of exactly one use the single layout; every other size, zero included, goes to
        // the multi layout.
        return data.get(position).listNews.size() == 1 ? ONEDATA : MOREDATA;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Shared holder for both layouts: getOneDataView fills tv_time, tv_title, iv_icon, brief and
     * video_re, and getMoreDataView fills tv_time, relation_top, image, desc and nestFullList.
     */
    static class ViewHolder {
        SchoolNewsMoreDataAdapter adapter;

        RelativeLayout relation_top;

        TextView tv_time;
        ImageView iv_icon;
        ImageView line;
        NoScrollListView lv_news;
        TextView tv_title;
        TextView brief;

        LinearLayout video_re;

        TextView desc;
        ImageView image;
        NestFullListView nestFullList;
    }
}
