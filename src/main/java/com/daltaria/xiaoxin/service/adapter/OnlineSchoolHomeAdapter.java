/*
 * Binds one of two lists into rows built from one shared row layout. The constructor's flag picks
 * whether the adapter shows Article items (flag 0) or OnlineSchool items (any other value), and
 * getCount, getItem and getView all branch on that same value. getView inflates a row once, caches
 * its child views in a ViewHolder stored as the view's tag, and on reuse only rebinds text, icons
 * and visibility. updateItemView lets a caller refresh the counters or follow marker of one row
 * already on screen, reusing that tag, without rebuilding the whole list.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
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
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

public class OnlineSchoolHomeAdapter extends BaseAdapter {

    /**
     * Only one of these two lists is set by the constructor; the other stays null, so every read
     * goes through the flag check.
     */
    private ArrayList<Article> articles;
    private ArrayList<OnlineSchool> onlineSchools;
    private Context context;
    /**
     * Fixed for the adapter's lifetime: 0 selects articles, any other value selects online
     * schools.
     */
    private int flag = 0;

    /**
     * obj must be an ArrayList of the element type the flag selects; the unchecked cast does not
     * check elements, so a mismatch shows up as a ClassCastException only when an element is read.
     */
    public OnlineSchoolHomeAdapter(Object obj, Context context, int flag) {
        if (flag == 0) {
            articles = (ArrayList<Article>) obj;
        } else {
            onlineSchools = (ArrayList<OnlineSchool>) obj;
        }
        this.context = context;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return flag == 0 ? articles.size() : onlineSchools.size();
    }

    @Override
    public Object getItem(int i) {
        return flag == 0 ? articles.get(i) : onlineSchools.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.layout_onlineschool_item, null);
            viewHolder.image = (RectImageView) view.findViewById(R.id.image);
            viewHolder.image2 = (RectImageView) view.findViewById(R.id.image2);
            viewHolder.gou = (ImageView) view.findViewById(R.id.gou);
            viewHolder.desc = (TextView) view.findViewById(R.id.desc);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.zan = (TextView) view.findViewById(R.id.zan);
            viewHolder.look = (TextView) view.findViewById(R.id.look);
            viewHolder.follow = (TextView) view.findViewById(R.id.follow);
            viewHolder.zan_ll = (LinearLayout) view.findViewById(R.id.zan_ll);
            viewHolder.comment = (LinearLayout) view.findViewById(R.id.comment);
            viewHolder.center = (RelativeLayout) view.findViewById(R.id.center);
            viewHolder.line = view.findViewById(R.id.line);
            // Each newly inflated row gets a 10dp left margin on its divider; the cast requires
            // the divider's parent in the row layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.line.getLayoutParams();
            params.setMargins(CommonTools.dip2px(context, 10), 0, 0, 0);
            viewHolder.line.setLayoutParams(params);
            // Visibility that depends only on the flag is set once here at inflate time, because a
            // recycled row always comes from this same adapter and so keeps the same mode.
            if (flag == 0) {
                viewHolder.zan_ll.setVisibility(View.VISIBLE);
                viewHolder.gou.setVisibility(View.GONE);
                viewHolder.follow.setVisibility(View.GONE);
            } else {
                viewHolder.image2.setVisibility(View.GONE);
                viewHolder.zan_ll.setVisibility(View.GONE);
                viewHolder.gou.setVisibility(View.VISIBLE);
                viewHolder.follow.setVisibility(View.VISIBLE);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        // The last row drops its divider; both branches are needed because a recycled view may
        // arrive with it hidden.
        if (i == getCount() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        if (flag == 0) {
            Article article = articles.get(i);
            viewHolder.zan.setText("" + article.s_like_num);
            viewHolder.look.setText("" + article.s_read_num);
            // For s_type "2" a file-type icon is chosen by the file name's extension: "notes.pptx"
            // gets the ppt icon, and a name with an unknown or no extension falls back to the txt
            // icon.
            if (article.s_type.equals("2")) {
                viewHolder.image.setVisibility(View.VISIBLE);
                viewHolder.image2.setVisibility(View.GONE);

                if (article.fileName.endsWith(".txt")) {
                    viewHolder.image.setImageResource(R.mipmap.onlineschool_txt);
                } else if (article.fileName.endsWith(".doc") || article.fileName.endsWith(".docx")) {
                    viewHolder.image.setImageResource(R.mipmap.onlineschool_word);
                } else if (article.fileName.endsWith(".ppt") || article.fileName.endsWith(".pptx")) {
                    viewHolder.image.setImageResource(R.mipmap.onlineschool_ppt);
                } else if (article.fileName.endsWith(".xls") || article.fileName.endsWith(".xlsx")) {
                    viewHolder.image.setImageResource(R.mipmap.onlineschool_excel);
                } else if (article.fileName.endsWith(".pdf")) {
                    viewHolder.image.setImageResource(R.mipmap.onlineschool_pdf);
                } else {
                    viewHolder.image.setImageResource(R.mipmap.onlineschool_txt);
                }
            } else {
                // Other types show a picture in image2 instead; image and image2 visibility is
                // reset on each bind since a recycled row may have shown the other one.
                viewHolder.image.setVisibility(View.GONE);
                viewHolder.image2.setVisibility(View.VISIBLE);
                // For s_type "1" the whole s_pic value is loaded as is; any other type is cut at
                // the first ';' first.
                if (article.s_type.equals("1")) {
                    if (CommonTools.isEmpty(article.s_pic)) {
                        viewHolder.image2.setImageResource(R.mipmap.falseimg);
                    } else {
                        LoadingImgUtil.loadimg(article.s_pic , viewHolder.image2 , null , false);
                    }
                } else {
                    // only the first of several ';'-separated pictures is shown
                    String s = "";
                    // For "a.jpg;b.jpg" the first ';' is at index 5, so s becomes "a.jpg". With no
                    // ';' indexOf returns -1 and the whole string is used, as it also is when ';'
                    // is the first character.
                    if (article.s_pic.indexOf(";") > 0) {
                        s = article.s_pic.substring(0, article.s_pic.indexOf(";"));
                    } else {
                        s = article.s_pic;
                    }

                    if (CommonTools.isEmpty(s)) {
                        viewHolder.image2.setImageResource(R.mipmap.falseimg);
                    } else {
                        LoadingImgUtil.displayImageWithImageSize(s , viewHolder.image2 , new ImageSize(100 , 100) , null , false);
                    }
                }
            }
            viewHolder.name.setText(article.s_title.trim());
            viewHolder.desc.setText(article.platName);
        } else {
            OnlineSchool onlineSchool = onlineSchools.get(i);
            // gou is shown only when s_auth_status is "0"; it must be reset per bind because the
            // inflate-time setup made it visible for every row.
            if (onlineSchool.s_auth_status.equals("0")) {
                viewHolder.gou.setVisibility(View.VISIBLE);
            } else {
                viewHolder.gou.setVisibility(View.GONE);
            }

            // "1".equals avoids a throw on a null isFollow and treats null as not followed, so the
            // follow marker shows.
            if ("1".equals(onlineSchool.isFollow)) {
                viewHolder.follow.setVisibility(View.GONE);
            } else {
                viewHolder.follow.setVisibility(View.VISIBLE);
            }

            viewHolder.name.setText(onlineSchool.s_name);
            viewHolder.desc.setText(onlineSchool.s_desc);
            String s = "";
            // Same first-segment rule as for articles: "x.png;y.png" gives "x.png", which is then
            // loaded at 100 by 100.
            if (onlineSchool.s_img.indexOf(";") > 0) {
                s = onlineSchool.s_img.substring(0, onlineSchool.s_img.indexOf(";"));
            } else {
                s = onlineSchool.s_img;
            }
            if (CommonTools.isEmpty(s)) {
                viewHolder.image.setImageResource(R.mipmap.falseimg);
            } else {
                LoadingImgUtil.displayImageWithImageSize(s , viewHolder.image , new ImageSize(100 , 100) , null , false);
            }
        }

        return view;
    }


    /**
     * Refreshes one row in place; view must be a row this adapter produced, since its tag is cast
     * to ViewHolder, and a null view is ignored. The flag argument picks the list read at
     * position: 1 updates only the follow marker, any other value rewrites the two article
     * counters, so it should agree with the adapter's own flag.
     */
    public void updateItemView(View view, int position, int flag) {
        if (view != null) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (flag == 1) {
                if ("1".equals(onlineSchools.get(position).isFollow)) {
                    viewHolder.follow.setVisibility(View.GONE);
                } else {
                    viewHolder.follow.setVisibility(View.VISIBLE);
                }
            } else {
                Article article = articles.get(position);
                viewHolder.zan.setText("" + article.s_like_num);
                viewHolder.look.setText("" + article.s_read_num);
            }
        }
    }

    /**
     * Child views are found once per inflated row and kept here, so rebinding a recycled row needs
     * no further findViewById calls.
     */
    class ViewHolder {
        ImageView image;
        ImageView image2;
        ImageView gou;
        TextView desc, name, zan, look, follow;
        RelativeLayout center;
        LinearLayout zan_ll, comment;
        View line;
    }
}
