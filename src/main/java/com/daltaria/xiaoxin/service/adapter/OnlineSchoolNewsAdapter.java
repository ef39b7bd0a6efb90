/*
 * Shows a mixed feed in which each entry is either a single Article or an ArrayList of Articles
 * grouped together. getItemViewType sorts entries into three row kinds (video article, file
 * article, grouped image-text list), and getView hands each to its own builder, which inflates a
 * separate layout and keeps its views in a ViewHolder tag. Grouped entries are drawn through a
 * nested OnlineSchoolNewsListviewAdapter inside a NoScrollListView. Clicks on any row kind go to
 * one optional OnItemClickListener with the outer position and, for groups, the inner position as
 * well.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.NoScrollListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class OnlineSchoolNewsAdapter extends BaseAdapter {

    /**
     * Elements must be either Article or ArrayList<Article>; getItemViewType and getImageTextView
     * rely on exactly that split.
     */
    private ArrayList<Object> articles;
    private Context context;
    /**
     * These values must stay within 0..2 because getViewTypeCount reports 3 and the list view uses
     * them to keep recycled rows apart.
     */
    private final int IMAGETEXT = 0, VIDEO = 1, FILE = 2;
    private final int width;
    private String currentYear = "";
    private OnItemClickListener onItemClickListener;
    private boolean canOpen = true;

    public OnlineSchoolNewsAdapter(ArrayList<Object> articles, Context context) {
        this.articles = articles;
        this.context = context;
        currentYear = Calendar.getInstance().get(Calendar.YEAR) + "";
        width = CommonTools.dip2px(context , 100);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int i) {
        return articles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Because the view type picks the builder, a recycled convertView handed in always came
        // from the same layout, so each builder can cast its tag and find the fields it filled.
        int itemViewType = getItemViewType(position);
        if (itemViewType == IMAGETEXT) {
            convertView = getImageTextView(position,convertView);
        } else if (itemViewType == VIDEO) {
            convertView = getVideoView(position, convertView);
        } else {
            convertView = getFileView(position, convertView);
        }
        return convertView;
    }

    private View getFileView(final int position, View convertView) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_onlineschool_news_file_item, null);
            viewHolder.file_size = (TextView) convertView.findViewById(R.id.size);
            viewHolder.file_time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.file_title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.file_image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.file_re = (RelativeLayout) convertView.findViewById(R.id.file_re);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Article article = (Article) getItem(position);
        viewHolder.file_time.setText(CommonTools.formatDateTime(article.s_creater_time));
        viewHolder.file_title.setText(article.s_title);
        // Values above 1000 are divided by 1000 and printed with two decimals plus "MB": 2500
        // gives "2.50MB", while 1000 itself stays "1000KB".
        if (article.fileSize > 1000) {
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            viewHolder.file_size.setText(df.format(article.fileSize / 1000.0) + "MB");
        } else {
            viewHolder.file_size.setText(article.fileSize + "KB");
        }

        // A null or empty name is caught before any endsWith call and gets the txt icon, as does
        // any unknown extension.
        if (TextUtils.isEmpty(article.fileName)) {
            viewHolder.file_image.setImageResource(R.mipmap.onlineschool_txt);
        } else if (article.fileName.endsWith(".txt")) {
            viewHolder.file_image.setImageResource(R.mipmap.onlineschool_txt);
        } else if (article.fileName.endsWith(".doc") || article.fileName.endsWith(".docx")) {
            viewHolder.file_image.setImageResource(R.mipmap.onlineschool_word);
        } else if (article.fileName.endsWith(".ppt") || article.fileName.endsWith(".pptx")) {
            viewHolder.file_image.setImageResource(R.mipmap.onlineschool_ppt);
        } else if (article.fileName.endsWith(".xls") || article.fileName.endsWith(".xlsx")) {
            viewHolder.file_image.setImageResource(R.mipmap.onlineschool_excel);
        } else if (article.fileName.endsWith(".pdf")) {
            viewHolder.file_image.setImageResource(R.mipmap.onlineschool_pdf);
        } else {
            viewHolder.file_image.setImageResource(R.mipmap.onlineschool_txt);
        }

        // The listener is set on each bind so the captured position and article belong to the
        // current item, not the one a recycled row showed before. The onItemClickListener field is
        // read at click time, so a listener set after binding still applies.
        viewHolder.file_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onFileItemClick(position , article);
                }
            }
        });

        return convertView;
    }

    private View getVideoView(final int position , View convertView) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_onlineschool_news_video_item, null);
            viewHolder.video_desc = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.video_time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.video_image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.video_more = (TextView) convertView.findViewById(R.id.more);
            viewHolder.video_brief = (TextView) convertView.findViewById(R.id.brief);
            viewHolder.video_re = (LinearLayout) convertView.findViewById(R.id.video_re);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Article article = (Article) getItem(position);
        viewHolder.video_time.setText(CommonTools.formatDateTime(article.s_creater_time));
        // getContent replaces the tail of the title with the video icon, so the title must not be
        // null.
        viewHolder.video_desc.setText(getContent(viewHolder.video_desc , article.s_title));

        viewHolder.video_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onVideoItemClick(position , article);
                }
            }
        });
        viewHolder.video_brief.setText(article.s_abstract);

        if (CommonTools.isEmpty(article.s_pic)) {
            viewHolder.video_image.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.displayLongImageSize(article.s_pic , viewHolder.video_image , null);
        }

        return convertView;
    }

    /**
     * Replaces the last four characters of the text with the video icon,
     * scaled to the text size.
     */
    public SpannableString getContent(TextView textView , String str) {
        SpannableString ss = new SpannableString(str);
        // The icon is decoded and scaled again on every call, that is, on each bind of a video
        // row.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.onlineschool_shipin);
        if (bitmap != null) {
            // Height is 0.9 of the text size and width keeps the icon's aspect ratio: with a 40px
            // text size and a 60×30 bitmap the icon becomes 72×36.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (textView.getTextSize() * bitmap.getWidth() * 0.9 / bitmap.getHeight()), (int) (textView.getTextSize() * 0.9), true);
            ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);
            // Math.max keeps the start at 0 for titles shorter than four characters, so for "ab"
            // both characters are covered by the icon.
            ss.setSpan(imageSpan, Math.max(0, str.length()-4), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    private View getImageTextView(final int position , View convertView) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_onlineschool_news_listview, null);
            viewHolder.image_time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.listView = (NoScrollListView) convertView.findViewById(R.id.listview);
            // Each inflated group row owns its own inner adapter over a fresh empty list, which
            // setArticles refills on each bind, so recycled rows reuse it instead of creating a
            // new adapter.
            viewHolder.adapter = new OnlineSchoolNewsListviewAdapter(new ArrayList<Article>(), context);
            viewHolder.listView.setAdapter(viewHolder.adapter);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ArrayList<Article> list = (ArrayList<Article>) getItem(position);
        // The group must hold at least one article; the first one's creation time labels the whole
        // group.
        String time = list.get(0).s_creater_time;
        viewHolder.image_time.setText(CommonTools.formatDateTime(time));
        viewHolder.adapter.setArticles(list);
        // Replaced on each bind so the captured outer position and list belong to the current
        // group; the inner index i is used directly on list because the inner adapter holds the
        // same articles in the same order.
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (onItemClickListener != null) {
                    onItemClickListener.onImageTextItemClick(position , i , list.get(i));
                }
            }
        });
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // An Article with s_type "1" is VIDEO, any other Article is FILE, and anything else, a
        // group list, is IMAGETEXT.
        int type = 0;
        Object object = getItem(position);
        if (object instanceof Article) {
            Article article = (Article) getItem(position);
            if (article.s_type.equals("1")) {
                type = VIDEO;
            } else {
                type = FILE;
            }
        } else {
            type = IMAGETEXT;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * One holder class serves all three layouts; each builder fills only its own group of fields,
     * which is enough because a holder never moves between row kinds.
     */
    class ViewHolder {
        RelativeLayout file_re;
        TextView file_time, file_title, file_size;
        ImageView file_image;

        TextView video_desc, video_more, video_brief, video_time;
        ImageView video_image;
        LinearLayout video_re;

        TextView image_time;
        NoScrollListView listView;
        OnlineSchoolNewsListviewAdapter adapter;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * parentPosition is the index in this adapter; childPosition, passed for groups only, is the
     * index inside the group.
     */
    public interface OnItemClickListener {

        public void onFileItemClick(int parentPosition, Article article);

        public void onVideoItemClick(int parentPosition , Article article);

        public void onImageTextItemClick(int parentPosition , int childPosition , Article article);
    }
}
