package com.daltaria.xiaoxin.service.nearbyedu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Comment;
import com.daltaria.xiaoxin.model.InstititionArticle;
import com.daltaria.xiaoxin.model.Teacher;

import java.util.List;

/**
 * 机构主页的列表。每一项是一个 InstititionArticle：flag 为 "info" 时显示机构简介（简介、地址、最新一条评论
 * 和评论数），为 "false" 时显示“暂无文章”，否则显示这一组文章的标题和摘要。loadmore 为 true 时列表末尾
 * 多一行“加载更多”，点它调用 OnLoadMoreListener。
 */
public class InstitutionAdapter extends BaseAdapter {

    public interface OnLoadMoreListener {
        void loadMore(View v);
    }

    private Context context;
    private Teacher teacher;
    private String flag;
    private Comment comment;
    /**
     * -1 means no total has been reported through setComment yet, so getView falls back to the
     * other counts.
     */
    private int totalComment = -1;
    private List<InstititionArticle> institutionArticles;
    private boolean loadmore;
    private OnLoadMoreListener loadMoreListener;

    public InstitutionAdapter(Context context, Teacher teacher, String flag, Comment comment,
                              List<InstititionArticle> institutionArticles) {
        this.context = context;
        this.teacher = teacher;
        this.flag = flag;
        this.comment = comment;
        this.institutionArticles = institutionArticles;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoadmore(boolean loadmore) {
        this.loadmore = loadmore;
    }

    /** The newest comment and the total the comment screen reports back. */
    public void setComment(Comment comment, int totalComment) {
        this.comment = comment;
        this.totalComment = totalComment;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The load-more row, when shown, is always the last row, after every article group.
        return institutionArticles.size() + (loadmore ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The load-more row has no data item, so it gets null.
        return position < institutionArticles.size() ? institutionArticles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Four types, one per layout, so a recycled convertView always comes from the same layout:
        // 0 info, 1 empty, 2 articles, 3 load more. Keep this in step with getItemViewType.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the list can only be the load-more row.
        if (position >= institutionArticles.size()) {
            return 3;
        }
        String f = institutionArticles.get(position).flag;
        // Every flag other than "info" or "false", null included, is shown as an article group.
        return "info".equals(f) ? 0 : "false".equals(f) ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_institution_info, null);
                }
                ((TextView) convertView.findViewById(R.id.tv_institution_desc)).setText(teacher.desc);
                ((TextView) convertView.findViewById(R.id.tv_institution_address)).setText(teacher.address);
                // Order: the total from setComment when it is 0 or more, then the comment's
                // allNumComment when not empty, then teacher.commentCount. allNumComment must be
                // numeric text, or Integer.valueOf throws NumberFormatException.
                int count = totalComment >= 0 ? totalComment : comment != null && !comment.allNumComment.equals("") ? Integer.valueOf(comment.allNumComment) : teacher.commentCount;
                ((TextView) convertView.findViewById(R.id.tv_institution_comment_count)).setText("评论(" + count + ")");
                ((TextView) convertView.findViewById(R.id.tv_institution_comment)).setText(
                        comment == null ? "暂无评论" : comment.userName + "：" + comment.commentInfo);
                return convertView;
            case 1:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_institution_empty, null);
                }
                return convertView;
            case 2:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_institution_articles, null);
                }
                LinearLayout list = (LinearLayout) convertView.findViewById(R.id.ll_institution_articles);
                // A recycled row still holds the rows of the group it showed before, so they are
                // cleared before this group's titles are added.
                list.removeAllViews();
                for (InstititionArticle.Article article : institutionArticles.get(position).getArticles()) {
                    TextView title = new TextView(context);
                    title.setText(article.getTitle());
                    title.setPadding(0, 12, 0, 4);
                    list.addView(title);
                    TextView summary = new TextView(context);
                    summary.setText(article.getAbstracts());
                    list.addView(summary);
                }
                return convertView;
            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_institution_loadmore, null);
                }
                // The whole row view, not the clicked text, is handed to loadMore.
                final View more = convertView;
                convertView.findViewById(R.id.tv_institution_loadmore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, tapping load more does nothing.
                        if (loadMoreListener != null) {
                            loadMoreListener.loadMore(more);
                        }
                    }
                });
                return convertView;
        }
    }
}
