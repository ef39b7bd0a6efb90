/*
 * Adapts a list of articles to three row layouts: a single detailed row when there is exactly one
 * article, otherwise a large first row followed by compact rows. getItemViewType decides the
 * layout per position and getView dispatches to the matching builder, so recycled views always
 * carry the holder fields of their own layout. Each row shows the title and the first
 * ';'-separated address from the article's pic, or a placeholder image when that is empty.
 * setArticles replaces the contents of the held list and redraws.
 */
package com.daltaria.xiaoxin.service.nearbyedu;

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
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.InstititionArticle;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class OnlineSchoolNewsListviewAdapter2 extends BaseAdapter {
    private ArrayList<InstititionArticle.Article> articles;
    private Context context;

    /**
     * Square image size in pixels for the single and first rows, computed from 100dp at
     * construction.
     */
    private int width;

    public OnlineSchoolNewsListviewAdapter2(ArrayList<InstititionArticle.Article> articles, Context context) {
        this.articles = articles;
        this.context = context;
        width = CommonTools.dip2px(context, 100);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public InstititionArticle.Article getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the same rule as getItemViewType, so the convertView handed in was built by the
        // same builder and its tag holds the fields that builder fills.
        return getCount() == 1 ? getOneDataView(position, convertView)
                : getItemViewType(position) == FIRST ? getFirstView(position, convertView) : getNotFirstView(position, convertView);
    }

    /**
     * Copies into the list given at construction instead of keeping the new reference.
     */
    public void setArticles(ArrayList<InstititionArticle.Article> articles) {
        this.articles.clear();
        this.articles.addAll(articles);
        notifyDataSetChanged();
    }

    private View getOneDataView(int position, View convertView) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_onlineschool_news_listview_onedata, null);
            viewHolder.video_desc = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.video_image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.video_more = (TextView) convertView.findViewById(R.id.more);
            viewHolder.video_brief = (TextView) convertView.findViewById(R.id.brief);
            viewHolder.video_re = (LinearLayout) convertView.findViewById(R.id.video_re);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        InstititionArticle.Article article = getItem(position);

        viewHolder.video_desc.setText(article.getTitle());
        String img = "";
        // Only the first entry of a ';'-separated pic string is shown; for example "a.jpg;b.jpg"
        // shows a.jpg.
        if(!TextUtils.isEmpty(article.getPic())) {
            String[] strings = article.getPic().split(";");
            if (strings.length > 0) {
                img = strings[0];
            }
        }
        // An empty or missing address shows the falseimg placeholder instead of loading.
        if (CommonTools.isEmpty(img)) {
            viewHolder.video_image.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.displayImageWithImageSize(img, viewHolder.video_image,
                    new ImageSize(width, width), null, false);
        }
        // Only the single-row layout shows the abstract; its more and video_re views are looked up
        // but not set.
        viewHolder.video_brief.setText(article.getAbstracts());
        return convertView;
    }

    private View getFirstView(int position, View convertView) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_onlineschool_news_listview_firstitem, null);
            viewHolder.first_desc = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.first_image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        InstititionArticle.Article article = getItem(position);

        viewHolder.first_desc.setText(article.getTitle());

        String img = "";
        if(!TextUtils.isEmpty(article.getPic())) {
            String[] strings = article.getPic().split(";");
            if (strings.length > 0) {
                img = strings[0];
            }
        }
        if (CommonTools.isEmpty(img)) {
            viewHolder.first_image.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.displayImageWithImageSize(img, viewHolder.first_image,
                    new ImageSize(width, width), null, false);
        }
        return convertView;
    }

    private View getNotFirstView(int position, View convertView) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_onlineschool_news_listview_notfirstitem, null);
            viewHolder.notfirst_desc = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.notfirst_image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.line = convertView.findViewById(R.id.line);
            viewHolder.main_re = (RelativeLayout) convertView.findViewById(R.id.main_re);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The last row gets its own background and hides its divider; other rows reset both, since
        // a recycled view may have been the last row before.
        if (position == getCount() - 1) {
            viewHolder.main_re.setBackgroundResource(R.drawable.selector_onlineschool_news_listview_lastitem_bg);
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.main_re.setBackgroundResource(R.drawable.item_selector_color);
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        InstititionArticle.Article article = getItem(position);

        viewHolder.notfirst_desc.setText(article.getTitle());
        // Compact rows show only the first address in pic and load the image at a
        // fixed 50x50.
        String img = "";
        if(!TextUtils.isEmpty(article.getPic())) {
            String[] strings = article.getPic().split(";");
            if (strings.length > 0) {
                img = strings[0];
            }
        }
        if (CommonTools.isEmpty(img)) {
            viewHolder.notfirst_image.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.displayImageWithImageSize(img, viewHolder.notfirst_image,
                    new ImageSize(50, 50), null, false);
        }
        return convertView;
    }

    /**
     * One holder type serves all three layouts, and each builder fills only its own group, leaving
     * the others null.
     */
    class ViewHolder {
        //////// 只有一个数据
        TextView video_desc;
        ImageView video_image;
        TextView video_more;
        TextView video_brief;
        LinearLayout video_re;
        //////// 第一个数据
        TextView first_desc;
        ImageView first_image;
        //////// 普通的数据
        TextView notfirst_desc;
        ImageView notfirst_image;
        View line;
        RelativeLayout main_re;
    }

    /**
     * Type values must stay in the range 0 to getViewTypeCount() - 1, which ListView requires.
     */
    private final int FIRST = 0;
    private final int NOTFIRST = 1;
    private final int ONEDATA = 2;

    @Override
    public int getViewTypeCount() {
        // Three, one for each row layout, so ListView recycles views only within the same layout.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 1 article, position 0 is ONEDATA; with 5 articles, position 0 is FIRST and
        // 1 to 4 are NOTFIRST, with position 4 styled as the last row.
        return getCount() == 1 ? ONEDATA : position == 0 ? FIRST : NOTFIRST;
    }
}
