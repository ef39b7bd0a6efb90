/*
 * Binds a mixed list of news items and native ad entries to a ListView, choosing one of four row
 * layouts per position. getItemViewType decides the layout from the position and from how many
 * ';'-separated picture URLs a news item carries, and getView inflates that layout once, caches
 * its child views in a holder via setTag, and rebinds the holder on reuse. Ad rows report
 * exposure, get a status-dependent button label and, when a loaded video exists, play inline. The
 * remaining public methods map the ListView's visible rows back to list indices to refresh an ad's
 * label or to resume, stop or destroy ad videos.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.EduNewsData;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.service.topedu.NativeMediaAD;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

    /**
     * Holds EduNewsData.NewsData and NativeMediaAD entries side by side; the list index is the
     * adapter position, so getItemId simply returns it.
     */
    protected ArrayList datas;
    private Context mContext;
    /**
     * Set only by the three-argument constructor; updateDownloadingItem, resumeVideo and stopVideo
     * read it, so they need that constructor.
     */
    private ListView mListView;
    /**
     * 100 dp converted to pixels once, used only as the header image's decode size; the other rows
     * pass a fixed ImageSize(100, 100).
     */
    private final int width;

    public NewsAdapter(Context mContext, ArrayList datas) {
        this.mContext = mContext;
        this.datas = datas;
        width = CommonTools.dip2px(mContext,100);

    }

    public NewsAdapter(Context mContext, ArrayList datas,ListView listView) {
        this.mContext = mContext;
        this.datas = datas;
        width = CommonTools.dip2px(mContext,100);
        this.mListView = listView;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * ListView recycling requires every value from getItemViewType to lie in 0..TYPE_COUNT-1, so
     * TYPE_COUNT must stay one above the largest type constant.
     */
    private static final int TYPE_ONEIMG = 0;
    private static final int TYPE_THREEIMG = 1;
    private static final int TYPE_FIRSTDATA = 2;
    private static final int TYPE_COUNT = 4;
    private static final int TYPE_BANNER = 3;

    @Override

    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0, or any index outside datas, becomes TYPE_FIRSTDATA whatever its entry is, so
        // the first entry must be a NewsData for getView's cast. Otherwise s_pic "a.jpg;b.jpg"
        // splits into 2 and gives TYPE_THREEIMG, "a.jpg" or a null s_pic gives TYPE_ONEIMG, and
        // any entry that is not NewsData gives TYPE_BANNER.
        int type = TYPE_THREEIMG;
        if (position > 0 && position < datas.size()) {
            if (datas.get(position) instanceof EduNewsData.NewsData) {
                EduNewsData.NewsData newsData = (EduNewsData.NewsData) datas.get(position);

                if(newsData.s_pic != null) {
                    String[] imgs = newsData.s_pic.split(";");
                    // String.split drops trailing empty strings, so "a.jpg;" yields one element
                    // and counts as a single image.
                    type = imgs.length > 1 ? TYPE_THREEIMG : TYPE_ONEIMG;
                }else{
                    type = TYPE_ONEIMG;
                }

            } else
                type = TYPE_BANNER;
        } else {
            type = TYPE_FIRSTDATA;
        }
        return type;
    }

    /**
     * Holds only the type of the row currently being bound; it is recomputed at the start of each
     * getView call.
     */
    private int currentType;

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        currentType = getItemViewType(position);

        // Header row: one large image with the title drawn over a bottom bar.
        if (currentType == TYPE_FIRSTDATA) {
            final EduNewsData.NewsData ne = (EduNewsData.NewsData) datas.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.list_header_topnews, null);
                holder.mTvTitle = (TextView) convertView.findViewById(R.id.title);
                holder.iv = (ImageView) convertView.findViewById(R.id.image);
                holder.rl_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
                // Applied only when the view is inflated; a recycled header view keeps the alpha
                // it already has.
                holder.rl_bottom.setAlpha(0.97f);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the first URL of s_pic is shown; an empty or missing s_pic leaves url empty.
            String url = "";
            if(!CommonTools.isEmpty(ne.s_pic)){
                String[] imgs = ne.s_pic.split(";");
                if(imgs.length > 0)
                    url = imgs[0];
            }

            // The placeholder must be set explicitly, otherwise a recycled view would keep the
            // previous item's image.
            if(CommonTools.isEmpty(url)){
                holder.iv.setImageResource(R.mipmap.falseimg);
            }else {
                LoadingImgUtil.displayImageWithImageSize(url,holder.iv,new ImageSize(width,width),null,false);
            }

            holder.mTvTitle.setText(ne.s_title);
        } else if (currentType == TYPE_ONEIMG) {
            final EduNewsData.NewsData ne = (EduNewsData.NewsData) datas.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.topnews_item, null);
                holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.mTvSource = (TextView) convertView.findViewById(R.id.tv_source);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv_desc);
                holder.line = (ImageView) convertView.findViewById(R.id.top_edu_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTvTitle.setText(ne.s_title);

            // Setting an empty string clears the source a recycled row may still show from another
            // item.
            holder.mTvSource.setText(CommonTools.isEmpty(ne.platName) ? "" : ne.platName);
            String url = "";
            if(!CommonTools.isEmpty(ne.s_pic)){
                String[] imgs = ne.s_pic.split(";");
                if(imgs.length > 0)
                    url = imgs[0];
            }

            // Unlike the header, a missing image hides the view entirely instead of showing the
            // placeholder.
            if (!CommonTools.isEmpty(url)) {
                holder.iv.setVisibility(View.VISIBLE);
                LoadingImgUtil.displayImageWithImageSize(url, holder.iv, new ImageSize(100, 100), null, false);
            } else
                holder.iv.setVisibility(View.GONE);


            // Hides the divider when the next entry is an ad; the last row keeps it because the
            // bounds check fails.
            if (position + 1 < datas.size() && datas.get(position + 1) instanceof NativeMediaAD) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        } else if (currentType == TYPE_BANNER) {
            // Ad row: every entry whose type is TYPE_BANNER must be a NativeMediaAD, because it is
            // cast below without a check.
            BannerHolder holder;
            if (convertView == null) {
                holder = new BannerHolder();
                convertView = View.inflate(mContext, R.layout.tencent_ads, null);
                holder.mediaView = (MediaView) convertView.findViewById(R.id.gdt_media_view);
                holder.adInfoContainer = (RelativeLayout) convertView.findViewById(R.id.ad_info);
                holder.logo = (ImageView) convertView.findViewById(R.id.img_logo);
                holder.poster = (ImageView) convertView.findViewById(R.id.img_poster);
                holder.name = (TextView) convertView.findViewById(R.id.text_title);
                holder.desc = (TextView) convertView.findViewById(R.id.text_desc);
                holder.download = (Button) convertView.findViewById(R.id.btn_download);
                holder.play = (Button) convertView.findViewById(R.id.btn_play);
                convertView.setTag(holder);
            } else {
                holder = (BannerHolder) convertView.getTag();
            }
            final NativeMediaAD nativeMediaAD = (NativeMediaAD)  datas.get(position);
            final NativeMediaADData ad = nativeMediaAD.getData();

            LoadingImgUtil.displayImageWithImageSize(ad.getIconUrl(), holder.logo, new ImageSize(100, 100), null, false);
            LoadingImgUtil.displayLongImageSize(ad.getImgUrl(), holder.poster, null);
            holder.poster.setVisibility(View.VISIBLE);
            holder.name.setText(ad.getTitle());
            holder.desc.setText(ad.getDesc());

            // Exposure is reported on every bind, including when a recycled row is rebound to the
            // same ad.
            ad.onExposured(holder.adInfoContainer);
            // A fresh listener replaces the one left by the previous binding, so clicks always go
            // to the ad now shown.
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ad.onClicked(view);
                }
            });
            // Each app status code maps to its own label, with unknown codes falling back to the
            // non-app label; updateDownloadingItem repeats this mapping, so both must change
            // together.
            if (!ad.isAPP()) {
                holder.download.setText("浏览");// 非 App 类广告显示“浏览”
            } else {
                switch (ad.getAPPStatus())
                {
                    case 0:
                        holder.download.setText("下载");
                        break;
                    case 1:
                        holder.download.setText("启动");
                        break;
                    case 2:
                        holder.download.setText("更新");
                        break;
                    case 4:
                        holder.download.setText("下载中");
                        break;
                    case 8:
                        holder.download.setText("安装");
                        break;
                    case 16:
                        holder.download.setText("下载失败，重新下载");
                        break;
                    default:
                        holder.download.setText("浏览");
                        break;
                }
            }
            // Visibility is reset first because a recycled ad row may still be in video mode from
            // an earlier video ad.
            holder.mediaView.setVisibility(View.GONE);
            holder.poster.setVisibility(View.VISIBLE);
            // Only a video ad whose video is already loaded swaps the poster for the media view;
            // otherwise the poster stays visible.
            if (ad.isVideoAD() && ad.isVideoLoaded()) {
                holder.mediaView.setVisibility(View.VISIBLE);
                holder.poster.setVisibility(View.GONE);
                ad.bindView(holder.mediaView, true);
                ad.play();
                // The listener is attached after play() and every callback does nothing.
                ad.setMediaListener(new MediaListener() {
                    @Override
                    public void onVideoReady(long duration) {

                    }

                    @Override
                    public void onVideoStart() {

                    }

                    @Override
                    public void onVideoPause() {

                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onVideoError(int errorCode) {

                    }

                    @Override
                    public void onReplayButtonClicked() {

                    }

                    @Override
                    public void onADButtonClicked() {

                    }

                    @Override
                    public void onFullScreenChanged(boolean b) {

                    }
                });
            }


        } else {
            // Multi-image row; getItemViewType only returns TYPE_THREEIMG when s_pic is non-null,
            // so the split here does not receive null.
            final EduNewsData.NewsData ne = (EduNewsData.NewsData) datas.get(position);
            MoreImgHolder holder;
            if (convertView == null) {
                holder = new MoreImgHolder();
                convertView = View.inflate(mContext, R.layout.topnews_moreimg_item, null);
                holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.iv1 = (ImageView) convertView.findViewById(R.id.iv_one);
                holder.iv2 = (ImageView) convertView.findViewById(R.id.iv_two);
                holder.iv3 = (ImageView) convertView.findViewById(R.id.iv_three);
                holder.mTVSource = (TextView) convertView.findViewById(R.id.tv_source);
                convertView.setTag(holder);
            } else {
                holder = (MoreImgHolder) convertView.getTag();
            }

            String[] urls = ne.s_pic.split(";");

            holder.mTvTitle.setText(ne.s_title);

            holder.mTVSource.setText(CommonTools.isEmpty(ne.platName) ? "" : ne.platName);

            // INVISIBLE rather than GONE keeps the unused slots' space so the first image keeps
            // its width.
            if (urls.length == 1) {
                holder.iv2.setVisibility(View.INVISIBLE);
                holder.iv3.setVisibility(View.INVISIBLE);

                if (CommonTools.isEmpty(urls[0])) {
                    holder.iv1.setImageResource(R.mipmap.falseimg);
                } else {
                    LoadingImgUtil.displayImageWithImageSize(urls[0], holder.iv1, new ImageSize(100, 100), null, false);
                }
            } else if (urls.length == 2) {
                holder.iv2.setVisibility(View.VISIBLE);
                holder.iv3.setVisibility(View.INVISIBLE);

                if (CommonTools.isEmpty(urls[0])) {
                    holder.iv1.setImageResource(R.mipmap.falseimg);
                } else {
                    LoadingImgUtil.displayImageWithImageSize(urls[0], holder.iv1, new ImageSize(100, 100), null, false);
                }

                if (CommonTools.isEmpty(urls[1])) {
                    holder.iv2.setImageResource(R.mipmap.falseimg);
                } else {
                    LoadingImgUtil.displayImageWithImageSize(urls[1], holder.iv2, new ImageSize(100,100), null, false);
                }
            } else {
                // Three or more URLs fill all three slots; any URL after the third is not shown.
                holder.iv2.setVisibility(View.VISIBLE);
                holder.iv3.setVisibility(View.VISIBLE);

                if (CommonTools.isEmpty(urls[0])) {
                    holder.iv1.setImageResource(R.mipmap.falseimg);
                } else {
                    LoadingImgUtil.displayImageWithImageSize(urls[0], holder.iv1, new ImageSize(100, 100), null, false);
                }

                if (CommonTools.isEmpty(urls[1])) {
                    holder.iv2.setImageResource(R.mipmap.falseimg);
                } else {
                    LoadingImgUtil.displayImageWithImageSize(urls[1], holder.iv2, new ImageSize(100, 100), null, false);
                }

                if (CommonTools.isEmpty(urls[2])) {
                    holder.iv3.setImageResource(R.mipmap.falseimg);
                } else {
                    LoadingImgUtil.displayImageWithImageSize(urls[2], holder.iv3, new ImageSize(100, 100), null, false);
                }
            }

        }
        return convertView;
    }

    /**
     * Updates only the button label of a visible row showing the given ad, without rebinding the
     * row. Visible positions include header views, so the header count is subtracted to get list
     * indices; e.g. first visible 5 with 1 header gives first = 4, and index 6 is child 6 - 4 = 2.
     */
    public void updateDownloadingItem(NativeMediaADData ad){
        int first = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
        int last = mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount();
        for (int i = first; i <= last; i++) {
            // For i of 0 or below getItemViewType returns TYPE_FIRSTDATA, so the short-circuit
            // keeps datas.get from running on a negative index.
            if(getItemViewType(i) == TYPE_BANNER && ((NativeMediaAD)datas.get(i)).getData().equals(ad)){
                View itemView = mListView.getChildAt(i - first);
                // The tag check skips header or news rows, whose tags are other holder types.
                Object tag = itemView.getTag();
                if(tag instanceof BannerHolder){
                    BannerHolder holder = (BannerHolder) tag;
                    if (!ad.isAPP())
                        holder.download.setText("浏览");// 非 App 类广告显示“浏览”
                    else
                        switch (ad.getAPPStatus())
                        {
                            case 0:
                                holder.download.setText("下载");
                                break;
                            case 1:
                                holder.download.setText("启动");
                                break;
                            case 2:
                                holder.download.setText("更新");
                                break;
                            case 4:
                                holder.download.setText("下载中");
                                break;
                            case 8:
                                holder.download.setText("安装");
                                break;
                            case 16:
                                holder.download.setText("下载失败，重新下载");
                                break;
                            default:
                                holder.download.setText("浏览");
                                break;
                        }

                }
            }
        }

    }

    /**
     * Resumes video ads in the visible range; call it when the list becomes visible again.
     */
    public void resumeVideo(){
        int first = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
        int last = mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount();
        // The upper bound is inclusive and capped at the last index of datas, so the last visible
        // row is included.
        for (int i = first; i <= (last >= datas.size() ? datas.size() - 1 : last); i++) {
            // first is negative while a header is on screen (first visible 0 with 1 header gives
            // -1), so i >= 0 must be checked before datas.get.
            if (i >= 0 && datas.get(i) instanceof NativeMediaAD && getItemViewType(i) == TYPE_BANNER && ((NativeMediaAD) datas.get(i)).getData().isVideoAD()) {
                ((NativeMediaAD) datas.get(i)).getData().resume();
            }
        }
    }

    /**
     * Same visible-range walk as resumeVideo, but stops each visible video ad.
     */
    public void stopVideo() {
        int first = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
        int last = mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount();
        for (int i = first; i <= (last >= datas.size() ? datas.size() - 1 : last); i++) {
            if (i >= 0 && datas.get(i) instanceof NativeMediaAD && getItemViewType(i) == TYPE_BANNER && ((NativeMediaAD) datas.get(i)).getData().isVideoAD()) {
                ((NativeMediaAD) datas.get(i)).getData().stop();
            }
        }
    }

    /**
     * Walks every entry, not just the visible ones, so every ad in datas has destroy called.
     */
    public void destroyVideo() {
        for (int i = 0; i < datas.size(); i++) {
            if (i >= 0 && datas.get(i) instanceof NativeMediaAD) {
                NativeMediaADData ad =((NativeMediaAD) datas.get(i)).getData();
                // instanceof is false for a null reference, so an ad entry whose getData() returns
                // null is skipped.
                if (ad instanceof NativeMediaADData)
                    ad.destroy();
            }
        }
    }

    /**
     * Shared by the header and one-image layouts; each layout fills only the fields it has views
     * for, and the rest stay null.
     */
    static class ViewHolder {
        TextView mTvTitle;
        ImageView iv;
        TextView mTvSource;
        ImageView line;
        RelativeLayout rl_bottom;
    }

    /**
     * Holds the title, the source text and up to three image slots of the multi-image layout.
     */
    static class MoreImgHolder {
        TextView mTvTitle, mTVSource;
        ImageView iv1, iv2, iv3;
    }

    /**
     * Cached views of the ad layout, filled once at inflation and reused for whichever ad the row
     * shows.
     */
    static class BannerHolder {
        public TextView title;
        public MediaView mediaView;
        public RelativeLayout adInfoContainer;
        public ImageView logo;
        public ImageView poster;
        public TextView name;
        public TextView desc;
        public Button download;
        public Button play;
    }

}
