/*
 * Binds a list of Article objects to the rows of an article list, adds a trailing load-more footer
 * row, and lets each row switch a collect (heart) state and a like state on the server. getCount
 * and getItemViewType add the footer only when the list is not empty and the static flag is true.
 * getView inflates a row or reuses one through its holder, fills item rows through setItemResouse,
 * and passes the footer view to the load-more listener. Each row's like and zan areas get a
 * LikeListenter, which calls collection or delCollect, or zan or delZan, depending on whether the
 * article already holds a collect or like id. Each successful request writes the new id onto the
 * Article, persists it through OnlineSchoolArticleManager and swaps the icon.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.manager.OnlineSchoolArticleManager;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.service.onlineschool.OnlineSchoolActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * 在线学堂 动态  适配器
 */

public class OnlineSchoolAdpter extends BaseAdapter
{
    /**
     * getItemViewType returns these ids, and they must stay between 0 and getViewTypeCount() - 1,
     * because the list's view recycler uses them as indices.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private Context context;
    private List<Article> data;
    /**
     * The field is static, so setFlag on any instance turns the footer on or off for every
     * OnlineSchoolAdpter at once; it starts as true.
     */
    private static boolean flag = true;
    private OnLoadMoreListener loadMore;
    /**
     * getView calls this listener without a null check, so it must be set before item rows can be
     * tapped.
     */
    private OnItemViewClickListener mOnItemClickListener;//item点击事件
    private OnXuetangNumClickListener mOnXuetangNumClickListener;

    //辅助属性
    private Map<String, Article> map = new ArrayMap<>();
    /**
     * These fallback ids are read by collection and delCollect only when data.get(position)
     * returns null; articleId is what the manager receives in that case.
     */
    private String articleId = "";
    private String collectId = "";

    /**
     * The list is stored, not copied, so changes the caller makes to it appear on the next
     * getCount and getView once notifyDataSetChanged is called.
     */
    public OnlineSchoolAdpter(Context context, List<Article> data)
    {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount()
    {
        // With 10 articles and flag true, the count is 11 and position 10 is the footer. With an
        // empty list the count is 0, so no footer appears even when flag is true.
        return data.size()>0 && flag ? data.size() + 1 : data.size();
    }

    @Override
    public Object getItem(int position)
    {
        // This reads data directly, so it is only valid for positions below data.size(), never for
        // the footer position.
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The type is computed first because both the inflate branch and the reuse branch depend
        // on it. The list only hands back a convertView of the same type, so the tag cast in the
        // else branch matches the holder class.
        int type = getItemViewType(position);
        ItemViewHolder item = null;
        if (convertView == null)
        {
            switch (type) {
                case TYPE_ITEM:
                    convertView = LayoutInflater.from(context).inflate(R.layout.onlineschool_list_item, parent, false);
                    item = new ItemViewHolder(convertView);
                    convertView.setTag(item);
                    break;
                case TYPE_FOOTER:
                    convertView = LayoutInflater.from(context).inflate(R.layout.moredata, parent, false);
                    FooterViewHolder footer = new FooterViewHolder(convertView);
                    convertView.setTag(footer);
                    // Only the footer gets this background; item rows keep the one from their
                    // layout.
                    convertView.setBackgroundResource(R.mipmap.white_bg);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_ITEM:
                    item = (ItemViewHolder) convertView.getTag();
                    break;
                case TYPE_FOOTER:
                    FooterViewHolder foot = (FooterViewHolder) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case TYPE_ITEM:
                // item is non-null here, because the TYPE_ITEM branches either created a holder or
                // read it from the tag.
                setItemResouse(position,item);
                // A new listener is set on every bind so that a recycled row reports its current
                // position rather than the one it was first inflated for.
                item.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mOnItemClickListener.onItemClick(position);
                    }
                });
                break;
            case TYPE_FOOTER:
                // Loading starts whenever the footer is bound, which means when it scrolls into
                // view. The listener gets the footer view so it can change it.
                if(this.loadMore!=null)
                    this.loadMore.loadMore(convertView);
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position)
    {
        // This mirrors getCount: position data.size() only exists when getCount added the extra
        // row. Without a footer, that position is never requested.
        return position == data.size() && data.size() >= 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    /**
     * Holds the row's child views, found once when the row is inflated, so recycled rows skip
     * findViewById.
     */
    class ItemViewHolder
    {
        TextView tv_tuiguang;
        TextView tv_title, tv_subTitle, tv_createTime, tv_like_num,tv_zan_num;
        ImageView iv_icon, iv_like, iv_zan;
        RelativeLayout itemView;
        LinearLayout zan, like,linearLayout_tag;

        public ItemViewHolder(View convertView)
        {
            itemView = (RelativeLayout) convertView.findViewById(R.id.itemView);
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_subTitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            tv_createTime = (TextView) convertView.findViewById(R.id.create_time);
            iv_icon = (ImageView) convertView.findViewById(R.id.imageView);
            iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
            like = (LinearLayout) convertView.findViewById(R.id.like);
            zan = (LinearLayout) convertView.findViewById(R.id.zan);
            linearLayout_tag = (LinearLayout)convertView.findViewById(R.id.linearLayout_tag);
            tv_tuiguang = (TextView)convertView.findViewById(R.id.tv_tuiguang);
        }
    }


    /**
     * Holds nothing; it exists only as the footer view's tag.
     */
    class FooterViewHolder
    {

        public FooterViewHolder(View view)
        {
        }

    }

    public static void setFlag(boolean f)
    {
        flag = f;
    }

    public void setLoadMoreListener(OnLoadMoreListener onLoadMoreListener)
    {
        this.loadMore = onLoadMoreListener;
    }

    public void setOnXuetangNumClickListener(OnXuetangNumClickListener onXuetangNumClickListener){
        this.mOnXuetangNumClickListener=onXuetangNumClickListener;
    }

    public void setOnItemViewClickListener(OnItemViewClickListener mOnItemClickListener)
    {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * 点赞
     */
    private void zan(int position, final ImageView iv, final TextView tv)
    {
        // Posts opt 3 with the article id to v1/operation, with the user's Uid and AccessToken in
        // the map passed next to the JSON body. Without a network connection this returns
        // silently, while the other three request methods show a toast.
        if (NetworkUtils.isNetworkAvailable(context))
        {
            final Article article = data.get(position);
            String url = Global.BoBoApi + "v1/operation";
            ArrayMap<String, String> map = new ArrayMap<>();
            final String uid = UserPreference.getInstance(context).getUid();
            String token = UserPreference.getInstance(context).getToken();
            map.put("Uid", uid);
            map.put("AccessToken", token);
            final JSONObject json = new JSONObject();
            try
            {
                json.put("opt", 3);
                json.put("articleId", article.p_id);
                NetConnectTools.getInstance().postData(url, map, null, json.toString(), new NetConnectTools.CallBackListen()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        try
                        {
                            final JSONObject json = new JSONObject(response);
                            // The response's hkey becomes likeId. Any non-empty value other than
                            // "null" or "0" makes setItemResouse and LikeListenter treat the
                            // article as liked, so the next tap calls delZan.
                            article.likeId = json.getString("hkey");
                            // The id is persisted so that the like state survives when the list is
                            // rebuilt from the manager's stored articles.
                            OnlineSchoolArticleManager.getInstance(context).updateArticle(uid, article.p_id, article.likeId);
                            iv.setImageResource(R.mipmap.icon_dianzan);
                            CommonTools.showToast(context, "点赞成功");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback)
                    {
                        CommonTools.showToast(context, "点赞失败，请重试");
                        CommonTools.outputError(ex);
                    }

                    @Override
                    public void onFinished()
                    {

                    }
                });

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除点赞
     */
    private void delZan(int position, final ImageView iv, final TextView tv)
    {
        if (NetworkUtils.isNetworkAvailable(context))
        {
            final Article article = data.get(position);
            final String uid = UserPreference.getInstance(context).getUid();
            String token = UserPreference.getInstance(context).getToken();
            // The delete target is built from the path segments likeId, p_id and platId; the JSON
            // body repeats opt 3 and the article id.
            String url = Global.BoBoApi + "v1/delLike/" + article.likeId + "/" + article.p_id + "/" + article.platId;
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("AccessToken", token);
            JSONObject object = new JSONObject();
            try
            {
                object.put("opt", 3);
                object.put("articleId", article.p_id);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url, map, null, object.toString(), new NetConnectTools.CallBackListen()
            {
                @Override
                public void onSuccess(String response)
                {
                    try
                    {
                        JSONObject object = new JSONObject(response);
                        // likeId is cleared only when hkey equals "success". The manager update,
                        // the icon change and the toast run after this check in either case.
                        if ("success".equals(object.get("hkey")))
                            article.likeId = "";
                        OnlineSchoolArticleManager.getInstance(context).updateArticle(uid, article.p_id, article.likeId);
                        iv.setImageResource(R.mipmap.icon_dianzan2);
                        CommonTools.showToast(context, "取消成功");

                    }
                    catch (Exception e)
                    {

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback)
                {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(context, R.string.fail_to_request);
                }

                @Override
                public void onFinished()
                {

                }
            });
        }
        else
        {
            CommonTools.showToast(context, R.string.useless_network);
        }
    }

    /**
     * 收藏
     */
    private void collection(int position, final ImageView iv, final TextView tv)
    {
        // Posts opt 2 with platId and articleId to the same operation endpoint that zan uses. If
        // the article at the position is null, the body is an empty JSON object.
        if (NetworkUtils.isNetworkAvailable(context))
        {
            try
            {
                final Article article = data.get(position);
                String url = Global.BoBoApi + "v1/operation";
                ArrayMap<String, String> map = new ArrayMap<>();
                final String uid = UserPreference.getInstance(context).getUid();
                String token = UserPreference.getInstance(context).getToken();
                map.put("Uid", uid);
                map.put("AccessToken", token);
                final JSONObject json = new JSONObject();
                if (article != null)
                {
                    json.put("platId", article.platId);
                    json.put("articleId", article.p_id);
                    json.put("opt", 2);
                }

                NetConnectTools.getInstance().postData(url, map, null, json.toString(), new NetConnectTools.CallBackListen()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        try
                        {
                            JSONObject json = new JSONObject(response);
                            // The returned hkey is stored on the article, or on the adapter's
                            // fallback field when the article is null. The manager then persists
                            // the same pair.
                            if (article != null)
                                article.collectId = json.getString("hkey");
                            else
                                collectId = json.getString("hkey");
                            if (article != null)
                                OnlineSchoolArticleManager.getInstance(context).updateArticle(uid, article.p_id, article.collectId);
                            else
                                OnlineSchoolArticleManager.getInstance(context).updateArticle(uid, articleId, collectId);
                            CommonTools.showToast(context, "收藏成功");
                            // icon_aixin is the collected heart, the same one setItemResouse shows
                            // for a non-empty collectId.
                            iv.setImageResource(R.mipmap.icon_aixin);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback)
                    {
                        // Only an HttpException with a non-empty result body can produce the
                        // already-collected toast. Every other failure shows the generic retry
                        // toast, and each path logs the error at the end.
                        if (ex instanceof HttpException)
                        {
                            HttpException e = (HttpException) ex;
                            String msg = e.getResult();
                            if (!CommonTools.isEmpty(msg))
                            {
                                // The server reports an existing collection in the error body,
                                // without its id. The article is read again for its collectId,
                                // so that the next tap takes the delCollect path with that id. The
                                // icon is left unchanged here.
                                if (msg.contains("article.have.collect"))
                                {
                                    CommonTools.showToast(context, "该文章已经收藏了");
                                    // The lookup only runs for a non-null article, and it reuses
                                    // the same Uid and AccessToken map as the failed post.
                                    if (article != null)
                                        NetConnectTools.getInstance().getData(Global.BoBoApi + "v1/getArticle/" + article.p_id, map, new NetConnectTools.CallBackListen()
                                        {
                                            @Override
                                            public void onSuccess(String response)
                                            {
                                                try
                                                {
                                                    // If the response has no collectId field or cannot
                                                    // be parsed, the exception is caught and the article
                                                    // keeps its previous collectId.
                                                    article.collectId = new JSONObject(response).getString("collectId");
                                                }
                                                catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable ex, boolean isOnCallback)
                                            {
                                                CommonTools.outputError(ex);
                                            }

                                            @Override
                                            public void onFinished()
                                            {

                                            }
                                        });
                                }
                                else
                                {
                                    CommonTools.showToast(context, "收藏失败，请重试");
                                }
                            }
                            else
                            {
                                CommonTools.showToast(context, "收藏失败，请重试");
                            }
                        }
                        else
                        {
                            CommonTools.showToast(context, "收藏失败，请重试");
                        }
                        CommonTools.outputError(ex);
                    }

                    @Override
                    public void onFinished()
                    {

                    }
                });
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            CommonTools.showToast(context, R.string.useless_network);
        }
    }

    /**
     * 取消收藏
     */
    private void delCollect(int position, final ImageView iv, final TextView tv)
    {
        // The id to delete comes from the article, or from the adapter's fallback field when the
        // article is null. Unlike the other three methods, this one sends no JSON body and goes
        // through requestData.
        if (NetworkUtils.isNetworkAvailable(context))
        {
            Article article = data.get(position);
            String uid = UserPreference.getInstance(context).getUid();
            String token = UserPreference.getInstance(context).getToken();
            String collectionId;
            if (article != null)
                collectionId = article.collectId;
            else
                collectionId = this.collectId;
            String url = Global.BoBoApi + "v1/delCollect/" + collectionId;
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("AccessToken", token);
            NetConnectTools.getInstance().requestData(url, map, null, 1, new NetConnectTools.CallBackListen()
            {
                @Override
                public void onSuccess(String response)
                {
                    try
                    {
                        // The in-memory id is cleared and persisted through the manager, as in
                        // the like paths.
                        if (article != null)
                            article.collectId = "";
                        else
                            collectId = "";
                        if (article != null)
                            OnlineSchoolArticleManager.getInstance(context).updateArticle(uid, article.p_id, article.collectId);
                        else
                            OnlineSchoolArticleManager.getInstance(context).updateArticle(uid, articleId, collectId);
                        // icon_aixin2 is the empty heart, the same one setItemResouse shows when
                        // there is no collectId.
                        iv.setImageResource(R.mipmap.icon_aixin2);
                        CommonTools.showToast(context, "取消成功");

                    }
                    catch (Exception e)
                    {

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback)
                {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(context, R.string.fail_to_request);
                }

                @Override
                public void onFinished()
                {

                }
            });
        }
        else
        {
            CommonTools.showToast(context, R.string.useless_network);
        }
    }

    /**
     * Binds one article to a recycled holder. Every view state is set in both branches, because a
     * reused holder still carries whatever the previous row set.
     */
    private void setItemResouse(final int position, final ItemViewHolder item){

        // A row whose isTuiguang is "推广" shows s_tag in tv_tuiguang and hides the tag layout; any
        // other row does the reverse. Both branches set both views so that a recycled promoted row
        // does not leak its label.
        if(data.get(position)!=null && data.get(position).isTuiguang.equals("推广")){
            item.tv_tuiguang.setVisibility(View.VISIBLE);
            item.linearLayout_tag.setVisibility(View.GONE);
            item.tv_tuiguang.setText(data.get(position).s_tag);
        }else {
            item.tv_tuiguang.setVisibility(View.GONE);
            item.linearLayout_tag.setVisibility(View.VISIBLE);
        }

        final Article article = data.get(position);

        // A collectId that is null, empty or the literal string "null" counts as not collected.
        // This is the same test LikeListenter uses to choose between collection and delCollect.
        if (TextUtils.isEmpty(article.collectId) || article.collectId.equalsIgnoreCase("null") || article.collectId.equals(""))
        {
            item.iv_like.setImageResource(R.mipmap.icon_aixin2);
        }
        else
            item.iv_like.setImageResource(R.mipmap.icon_aixin);

        // The like test also treats "0" as not liked, matching the check in LikeListenter.
        if (TextUtils.isEmpty(article.likeId) || article.likeId.equalsIgnoreCase("null") || article.likeId.equals("") || article.likeId.equals("0"))
        {
            item.iv_zan.setImageResource(R.mipmap.icon_dianzan2);
        }
        else
            item.iv_zan.setImageResource(R.mipmap.icon_dianzan);

        // readId only chooses the title colour: onlinetitler when it is missing and onlinetitle
        // when the article has been read.
        if (TextUtils.isEmpty(article.readId) || article.readId.equalsIgnoreCase("null") || article.readId.equals(""))
        {
            item.tv_title.setTextColor(context.getResources().getColor(R.color.onlinetitler));
        }
        else
            item.tv_title.setTextColor(context.getResources().getColor(R.color.onlinetitle));

        try
        {
            // A parse failure is caught so that the rest of the row still binds. In that case, and
            // when the time is missing, tv_createTime keeps whatever text the recycled view last
            // had.
            if (article.s_update_time != null && !"null".equals(article.s_update_time))
                item.tv_createTime.setText(CommonTools.format(CommonTools.dateToLong(article.s_update_time)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // For type "2", the icon is chosen by the text after the last dot in fileName, so
        // "notes.pdf" passes "pdf". A name without a dot gives lastIndexOf -1, so the whole name
        // is passed.
        if (article.s_type.equals("2"))
        {

            item.iv_icon.setImageResource(CommonTools.getFileBigImgResource2(article.fileName.substring(
                            article.fileName.lastIndexOf(".") + 1)));
        }
        else
        {

            // Other types load s_pic into the icon at a requested size of 100 by 100.
            LoadingImgUtil.displayImageWithImageSize(article.s_pic, item.iv_icon, new ImageSize(100, 100), null, false);
        }

        item.tv_title.setText(article.s_title);
        // The literal string "null" in platName is shown as an empty subtitle.
        item.tv_subTitle.setText(article.platName.equals("null") ? "" : article.platName);
        // Both areas share the LikeListenter class, which tells them apart by the clicked view's
        // id. This works because the listener is attached to the R.id.like and R.id.zan layouts
        // themselves.
        item.like.setOnClickListener(new LikeListenter(position, item.iv_like, item.tv_like_num));
        item.zan.setOnClickListener(new LikeListenter(position, item.iv_zan, item.tv_zan_num));
        // The subtitle only gets a click handler when a listener has been registered before
        // binding.
        if (mOnXuetangNumClickListener!=null){
            item.tv_subTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnXuetangNumClickListener.onXuetangnumClick(v,position);
                }
            });
        }
    }

    /**
     * Captures the row position and the icon to update at bind time. The article is looked up
     * again on each click, so it reflects ids changed by earlier requests.
     */
    class LikeListenter implements View.OnClickListener
    {
        private int position;
        private ImageView imageView;
        private TextView textView;

        public LikeListenter(int position, ImageView imageView,
                             TextView textView)
        {
            this.position = position;
            this.imageView = imageView;
            this.textView = textView;
        }

        @Override
        public void onClick(View v)
        {
            // This assumes the adapter's context is an OnlineSchoolActivity. The action name is
            // added to that activity's functionNames list before the request is sent.
            final OnlineSchoolActivity activity = (OnlineSchoolActivity) context;
            final Article article = data.get(position);
            String name = "";
            switch (v.getId())
            {
                case R.id.like://收藏
                    if (article != null)
                    {
                        try
                        {
                            // TextUtils.isEmpty covers both null and "", so this matches the test
                            // in setItemResouse and keeps the tap action consistent with the shown
                            // icon.
                            if (TextUtils.isEmpty(article.collectId) || article.collectId.equalsIgnoreCase("null"))
                            {
                                name = "收藏";
                                activity.functionNames.add(name);
                                collection(position, imageView, textView);
                            }
                            else
                            {
                                name = "取消收藏";
                                activity.functionNames.add(name);
                                delCollect(position, imageView, textView);
                            }
                        }

                        catch (Exception e) {
                        }
                    }
                    break;
                case R.id.zan://点赞
                    if (article != null)
                    {
                        try
                        {
                            // "0" also counts as not liked here, the same as in setItemResouse.
                            if (TextUtils.isEmpty(article.likeId) || article.likeId.equalsIgnoreCase("null") || article.likeId.equals("0"))
                            {
                                name = "点赞";
                                activity.functionNames.add(name);
                                zan(position, imageView, textView);
                            }
                            else
                            {
                                name = "取消点赞";
                                activity.functionNames.add(name);
                                delZan(position, imageView, textView);
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Receives the footer view each time the footer is bound.
     */
    public interface OnLoadMoreListener
    {
        public void loadMore(View loadView);
    }

    /**
     * Receives the adapter position of the tapped item row.
     */
    public interface OnItemViewClickListener
    {
        public void onItemClick(int position);
    }

    /**
     * Receives the clicked subtitle view and its row's position.
     */
    public interface OnXuetangNumClickListener{
        public void onXuetangnumClick(View itemView,int position);
    }

}
