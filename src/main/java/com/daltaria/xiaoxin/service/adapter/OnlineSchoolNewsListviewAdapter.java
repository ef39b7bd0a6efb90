/*
 * Lays out the articles of one grouped feed entry inside the nested list of
 * OnlineSchoolNewsAdapter. A group of exactly one article uses a single large layout; otherwise
 * the first article gets a header layout with a wide image and the rest get compact rows with
 * small thumbnails. getItemViewType and getView apply the same rule, so the list view recycles
 * rows only within the matching layout. The list given to the constructor is kept and refilled in
 * place by setArticles, which redraws the rows.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class OnlineSchoolNewsListviewAdapter extends BaseAdapter {

    /**
     * Owned by this adapter for its lifetime; setArticles changes its contents but never replaces
     * the reference.
     */
    private ArrayList<Article> articles;
    private Context context;
    /**
     * These values must stay within 0..2 to match getViewTypeCount, since the list view uses them
     * to pick recycled rows.
     */
    private final int FIRST = 0, NOTFIRST = 1, ONEDATA = 2;
    private int width;

    public OnlineSchoolNewsListviewAdapter(ArrayList<Article> articles, Context context) {
        this.articles = articles;
        this.context = context;
        // Taken from the context at construction; the row builders below size their images through
        // their own layouts and loader calls.
        width = CommonTools.dip2px(context, 100);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Article getItem(int i) {
        return articles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The count is checked before the position so a single article always takes the one-data
        // layout, matching getItemViewType.
        if (getCount() == 1) {
            view = getOneDataView(i, view);
        } else if (getItemViewType(i) == FIRST) {
            view = getFirstView(i, view);
        } else {
            view = getNotFirstView(i, view);
        }
        return view;
    }

    /**
     * Copies into the held list instead of keeping the caller's list, then notifies so the rows
     * are rebuilt; the outer adapter calls this each time a recycled group row shows another
     * group.
     */
    public void setArticles(ArrayList<Article> articles) {
        this.articles.clear();
        this.articles.addAll(articles);
        this.notifyDataSetChanged();
    }

    private View getOneDataView(int i, View view) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.layout_onlineschool_news_listview_onedata, null);
            viewHolder.video_desc = (TextView) view.findViewById(R.id.desc);
            viewHolder.video_image = (ImageView) view.findViewById(R.id.image);
            viewHolder.video_more = (TextView) view.findViewById(R.id.more);
            viewHolder.video_brief = (TextView) view.findViewById(R.id.brief);
            viewHolder.video_re = (LinearLayout) view.findViewById(R.id.video_re);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Article article = getItem(i);
        viewHolder.video_desc.setText(article.s_title);
        String s = "";
        if (!TextUtils.isEmpty(article.s_pic)) {
            // Only the first ';'-separated picture is used: "a.jpg;b.jpg" gives "a.jpg", and
            // ";b.jpg" gives an empty first part, which falls back to the placeholder.
            String[] strings = article.s_pic.split(";");
            if (strings.length > 0) {
                s = strings[0];
            }
        }
        if (CommonTools.isEmpty(s)) {
            viewHolder.video_image.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.displayLongImageSize(s , viewHolder.video_image , null);
        }

        viewHolder.video_brief.setText(article.s_abstract);

        return view;
    }

    private View getFirstView(int i, View view) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.layout_onlineschool_news_listview_firstitem, null);
            viewHolder.first_desc = (TextView) view.findViewById(R.id.desc);
            viewHolder.first_image = (ImageView) view.findViewById(R.id.image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Article article = getItem(i);
        viewHolder.first_desc.setText(article.s_title);

        String s = "";
        // Same first-picture rule as the one-data row, loaded through the long-image loader for
        // the header's wide image.
        if (!TextUtils.isEmpty(article.s_pic)) {
            String[] strings = article.s_pic.split(";");
            if (strings.length > 0) {
                s = strings[0];
            }
        }
        if (CommonTools.isEmpty(s)) {
            viewHolder.first_image.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.displayLongImageSize(s , viewHolder.first_image , null);
        }

        return view;
    }

    private View getNotFirstView(int i, View view) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.layout_onlineschool_news_listview_notfirstitem, null);
            viewHolder.notfirst_desc = (TextView) view.findViewById(R.id.desc);
            viewHolder.notfirst_image = (ImageView) view.findViewById(R.id.image);
            viewHolder.line = view.findViewById(R.id.line);
            viewHolder.main_re = (RelativeLayout) view.findViewById(R.id.main_re);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The last compact row gets its own background and no divider; both branches are needed so
        // a recycled row does not keep the other state.
        if (i == getCount() - 1) {
            viewHolder.main_re.setBackgroundResource(R.drawable.selector_onlineschool_news_listview_lastitem_bg);
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.main_re.setBackgroundResource(R.drawable.item_selector_color);
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        Article article = getItem(i);
        viewHolder.notfirst_desc.setText(article.s_title);
        // Here s_pic is loaded whole at 50 by 50, without the ';' split the other two layouts
        // apply.
        if (CommonTools.isEmpty(article.s_pic)) {
            viewHolder.notfirst_image.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.displayImageWithImageSize(article.s_pic , viewHolder.notfirst_image , new ImageSize(50 , 50) , null , false);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // One article gives ONEDATA regardless of position; otherwise position 0 is FIRST and the
        // rest NOTFIRST, so three articles map to FIRST, NOTFIRST, NOTFIRST.
        if (getCount() == 1) {
            return ONEDATA;
        }
        if (position == 0) {
            return FIRST;
        } else {
            return NOTFIRST;
        }
    }

    /**
     * Fields for all three layouts share one holder; each builder fills only its own fields, which
     * is enough because a holder stays with one layout.
     */
    class ViewHolder {
        TextView first_desc;
        ImageView first_image;
        TextView notfirst_desc;
        ImageView notfirst_image;
        View line;
        TextView video_desc, video_more, video_brief;
        ImageView video_image;
        LinearLayout video_re;
        RelativeLayout main_re;
    }
}
