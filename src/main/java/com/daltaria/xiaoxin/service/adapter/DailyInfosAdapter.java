/*
 * Feeds a pinned-section list with three row kinds taken from a list of PinnedSectionBean: article
 * rows (type 0), date header rows (type 1) and, when load-more is on, one trailing footer row
 * (type 2). getCount and getItemViewType agree on where the footer sits, and getView inflates or
 * reuses a row by that type, then fills it in. Article rows open DetailNewsActivity when clicked.
 * Header rows compare their date with today's date, formatted once in the constructor. Drawing the
 * footer asks the LoadMoreListener for more data.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.PinnedSectionBean;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.PinnedSectionListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DailyInfosAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

    /**
     * Last non-footer position passed to getItemViewType; isItemViewTypePinned reads it.
     */
    int mPosition;
    /**
     * When true and the list is non-empty, getCount adds the footer row.
     */
    private boolean enableLoadMore = true;

    public boolean isEnableLoadMore() {
        return enableLoadMore;
    }

    public void setEnableLoadMore(boolean enableLoadMore) {
        this.enableLoadMore = enableLoadMore;
    }

    private Context mContext;

    /**
     * A null list becomes an empty one. Today's date is formatted once here, so later header
     * comparisons keep using the construction day.
     */
    public DailyInfosAdapter(ArrayList<PinnedSectionBean> list, Context mContext) {

        setList(list);
        this.mContext = mContext;
        Date nowTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MM月dd日");
        nowTimeStr = dateFormat.format(nowTime);
    }

    private ArrayList<PinnedSectionBean> list;

    /**
     * Six characters in the "MM月dd日" pattern, matching the substring(0, 6) taken from each
     * header's creation time.
     */
    private String nowTimeStr;

    public LoadMoreListener getListener() {
        return listener;
    }

    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * Gets loadMoreDate when the footer is drawn and updateHeard when a header is dated today.
     */
    private LoadMoreListener listener;

    public ArrayList<PinnedSectionBean> getList() {
        return list;
    }

    /**
     * The caller's list object is held directly, not copied.
     */
    public void setList(ArrayList<PinnedSectionBean> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<PinnedSectionBean>();
        }
    }

    @Override
    public int getCount() {
        // For example, 5 beans with load-more on give 6 rows, and position 5 is the footer. An
        // empty list gives 0 rows and no footer.
        return (list.size() > 0  && enableLoadMore) ? list.size() + 1 : list.size();
    }

    @Override
    public PinnedSectionBean getItem(int position) {
        // Only valid below list.size(); the footer position has no bean, and list.get would throw
        // there.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface LoadMoreListener{
        void loadMoreDate();
        void updateHeard(String text);
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Decides both how a fresh row is inflated and which holder a recycled row's tag is cast
        // to.
        int type = getItemViewType(position);
        ViewHolderContent vhcontent = null;
        ViewHolderTime vhtime = null;
        ViewHolderFoot vhfoot = null;
        if (convertView == null) {

            switch (type) {
                case 0:
                    vhcontent = new ViewHolderContent();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.dailyinfocontent, null);
                    vhcontent.title = (TextView) convertView
                            .findViewById(R.id.tv_daily_title);
                    vhcontent.username = (TextView) convertView
                            .findViewById(R.id.tv_daily_username);
                    vhcontent.image = (ImageView) convertView
                            .findViewById(R.id.daily_pic);
                    vhcontent.rl_total = (RelativeLayout) convertView.findViewById(R.id.rl_total);
                    vhcontent.line = (ImageView) convertView.findViewById(R.id.line);
                    convertView.setTag(vhcontent);

                    break;
                case 1:
                    vhtime = new ViewHolderTime();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.dailyinfoheard, null);
                    vhtime.time = (TextView) convertView
                            .findViewById(R.id.daily_time);

                    convertView.setTag(vhtime);
                    break;
                case 2:
                    vhfoot = new ViewHolderFoot();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.moredata, null);
                    convertView.setTag(vhfoot);
                    break;
                default:
                    break;
            }

        } else {
            // The framework only hands back a recycled view of the same type, so the tag's holder
            // class matches this type.
            switch (type) {
                case 0:
                    vhcontent = (ViewHolderContent)convertView.getTag();
                    break;
                case 1:
                    vhtime = (ViewHolderTime)convertView.getTag();
                    break;
                case 2:
                    vhfoot = (ViewHolderFoot)convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        switch (type) {
            case 0:
                final PinnedSectionBean bean = list.get(position);
                // Hides the divider under the last bean so the list ends without a trailing line.
                if (position == list.size()-1){
                    vhcontent.line.setVisibility(View.GONE);
                }else{
                    vhcontent.line.setVisibility(View.VISIBLE);
                }
                vhcontent.username.setText(bean.getDailyListBean()
                        .getS_author());
                vhcontent.title.setText(bean.getDailyListBean().getS_title());
                // Picture paths are relative and are joined to Global.baseURL, both here and in
                // the click bundle.
                LoadingImgUtil.loadimg(Global.baseURL + bean.getDailyListBean().getS_picUrl2(), vhcontent.image, null, false);

                vhcontent.rl_total.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", bean.getDailyListBean().getS_url());
                        bundle.putString("picurl", Global.baseURL + bean.getDailyListBean().getS_picUrl2());
                        bundle.putString("title", bean.getDailyListBean().getS_title());
                        // Uses the secondary title as the description, falling back to the main
                        // title when it is empty.
                        bundle.putString("desc", CommonTools.isEmpty(bean.getDailyListBean().getS_title2())? bean.getDailyListBean().getS_title() : bean.getDailyListBean().getS_title2());
                        bundle.putString("comeFrom", "rebao");
                        bundle.putBoolean("isShowTrueTitle", true);
                        CommonTools.startActivity(mContext,
                                DetailNewsActivity.class,
                                bundle);
                    }
                });
                break;
            case 1:
                // Assumes the creation time starts with the same six-character month-day form as
                // nowTimeStr. A shorter string makes substring throw.
                String time = list.get(position).getDailyListBean()
                        .getS_createtime().substring(0, 6);
                if (nowTimeStr.equals(time)) {
                    vhtime.time.setVisibility(View.GONE);
                    // A header for today hides its own date text and passes a fixed heading to the
                    // listener instead.
                    listener.updateHeard("今日日报");
                } else {
                    vhtime.time.setVisibility(View.VISIBLE);
                    vhtime.time.setText(list.get(position).getDailyListBean()
                            .getS_createtime());
                }
                break;
            case 2:
                // 加载数据
                if (listener != null) {
                    listener.loadMoreDate();
                }

                break;
            default:
                break;
        }

        return convertView;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // no view type is pinned
        if (getItem(mPosition).type == PinnedSectionBean.SECTION) {
        }
        // The section check above has an empty body, so this is the only result.
        return false;
    }

    private static int TYPE_FOOTER = 2;

    @Override
    public int getViewTypeCount() {
        // Must cover every type getItemViewType can return (0, 1 and 2) for view recycling to
        // work.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // The footer is the row just past the last bean. The size check keeps position 0 of an
        // empty list from being treated as a footer.
        if (list.size() == position && list.size() > 0) {
            type = TYPE_FOOTER;
        } else {
            mPosition = position;
            // Bean types are returned as-is, so they must be 0 or 1 to reach a branch in getView.
            type = getItem(position).type;
        }

        return type;
    }
    /**
     * Hold each row's child views in its tag so reused rows skip findViewById.
     */
    static final class ViewHolderContent {
        TextView username;
        TextView title;
        ImageView image;
        ImageView line;
        RelativeLayout rl_total;
    }
    static final class ViewHolderTime {
        TextView time;
    }

    static final class ViewHolderFoot {
    }
}
