/*
 * Shows the circle menu: four icon tiles and several layouts that open circle screens. When the
 * view is first built, it posts to "api/v2/groups/groupNumber" and stores the returned createNum
 * and attentNum in UserPreference. The stored create count then blocks opening the create screen
 * once it reaches 5. A red dot is shown when the ACache list stored under uid + "circle" is
 * non-empty.
 */
package com.daltaria.xiaoxin.cricle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.util.ACache;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RectImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleInfoFragment extends LazyLoadBaseFragment implements View.OnClickListener {
    private View mainView;
    private RelativeLayout circle_mycreate_layout;
    private RelativeLayout circle_mycares_layout;
    private RelativeLayout top_title_layout;
    private RelativeLayout circle_mylike_topic_layout, circle_mycreate_topic_layout;
    private RectImageView heard_image1, heard_image2, heard_image3, heard_image4;
    private ImageView msgredpoint;
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    private final String mPageName = "CircleInfoFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first view creation binds views and sends the count request; lazyLoad here just
        // marks the fragment as loaded.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.circle_info_fragment, null);
            findViewById();
            initView();
            isPrepared = true;
            lazyLoad();
        }
        // The cached view is detached from any earlier container before it is returned again.
        ViewGroup parent = (ViewGroup) mainView.getParent();
        if (parent != null) {
            parent.removeView(mainView);
        }
        return mainView;
    }

    private void findViewById() {
        circle_mycreate_layout = (RelativeLayout) findViewByHeaderId(R.id.circle_mycreate_layout);
        circle_mycares_layout = (RelativeLayout) findViewByHeaderId(R.id.circle_mycares_layout);
        top_title_layout = (RelativeLayout) findViewByHeaderId(R.id.top_title_layout);
        circle_mycreate_topic_layout = (RelativeLayout) findViewByHeaderId(R.id.circle_mycreate_topic_layout);
        circle_mylike_topic_layout = (RelativeLayout) findViewByHeaderId(R.id.circle_mylike_topic_layout);
        heard_image1 = (RectImageView) findViewByHeaderId(R.id.heard_image1);
        heard_image2 = (RectImageView) findViewByHeaderId(R.id.heard_image2);
        heard_image3 = (RectImageView) findViewByHeaderId(R.id.heard_image3);
        heard_image4 = (RectImageView) findViewByHeaderId(R.id.heard_image4);
        msgredpoint = (ImageView) findViewByHeaderId(R.id.msgredpoint);
        circle_mycreate_layout.setOnClickListener(this);
        circle_mycares_layout.setOnClickListener(this);
        top_title_layout.setOnClickListener(this);
        circle_mycreate_topic_layout.setOnClickListener(this);
        circle_mylike_topic_layout.setOnClickListener(this);
        heard_image1.setOnClickListener(this);
        heard_image2.setOnClickListener(this);
        heard_image3.setOnClickListener(this);
        heard_image4.setOnClickListener(this);
        heard_image1.setImageResource(R.mipmap.icon_addcircle);
        heard_image2.setImageResource(R.mipmap.icon_follow);
        heard_image3.setImageResource(R.mipmap.icon_publish);
        heard_image4.setImageResource(R.mipmap.icon_like);
        // The red dot is set once while the views are bound; updateRedIcon is public so it can be
        // run again later.
        updateRedIcon();
    }

    public void updateRedIcon() {
        ArrayList<String> hasRedLists = null;
        // The cache key is the user id followed by "circle", e.g. uid "42" gives "42circle". A
        // missing entry or an empty list hides the dot.
        hasRedLists = (ArrayList<String>) ACache.get(getActivity())
                .getAsObject(uid + "circle");
        if (hasRedLists != null && hasRedLists.size() > 0) {
            msgredpoint.setVisibility(View.VISIBLE);
        } else {
            msgredpoint.setVisibility(View.GONE);
        }
    }

    public View findViewByHeaderId(int id) {
        return mainView.findViewById(id);
    }

    private void initView() {
        // Fetching the counts is the only setup step, and it runs each time the view is first
        // built.
        getHotCircleList();
    }

    /**
     * 惰性加载
     */
    @Override
    protected void lazyLoad() {

        if (!isPrepared || !isVisible || mHasLoadedOnce) {

            return;

        }
        // No request is made here; the counts were already requested from initView.
        mHasLoadedOnce = true; // 设置已经显示给用户

    }

    @Override
    public void stateUpdate() {

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.top_title_layout://创建圈子
                // Compares against the create count saved by getHotCircleList, so the limit
                // reflects the last successful reply.
                if (UserPreference.getInstance(getActivity()).getCreateCircle() >= 5) {
                    CommonTools.showToast(getActivity(), "你创建的圈子已达上限，不能再创建");
                    break;
                }
                intent = new Intent(getActivity(), CircleCreateCircleActivity.class);
                startActivity(intent);
                break;
            case R.id.circle_mycreate_layout://我的圈子
                intent = new Intent(getActivity(), CircleMyCircleFragmentActivity.class);
                // The string extra "1" or "2" tells the shared CircleMyCircleFragmentActivity
                // which list the user picked.
                intent.putExtra("itemcount", "1");
                startActivity(intent);
                break;
            case R.id.circle_mycares_layout://我关注的圈子
                intent = new Intent(getActivity(), CircleMyCircleFragmentActivity.class);
                intent.putExtra("itemcount", "2");
                startActivity(intent);
                break;
            case R.id.circle_mycreate_topic_layout://我发表的
                intent = new Intent(getActivity(), CircleMyCreateTopicActivity.class);
                startActivity(intent);
                break;
            case R.id.circle_mylike_topic_layout://我赞过的
                intent = new Intent(getActivity(), CircleMyLikeTopicActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void getHotCircleList() {
        // Without network nothing is sent and no message is shown, so the stored counts keep their
        // earlier values.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            String url = Global.UrlApi + "api/v2/groups/groupNumber";
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Source", "102");
            header.put("AccessToken", token);
            header.put("Uid", uid);
            // The body is an empty JSON object. Both callbacks cancel whatever dialog
            // DialogManager has open, although this method never shows one.
            NetConnectTools.getInstance().postData(url, header, null, "{}", new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        JSONObject obj = new JSONObject(result);
                        // getInt throws JSONException when a key is missing or not numeric; both
                        // values are read before either is stored, so a bad reply stores neither.
                        int createNum = obj.getInt("createNum");
                        int attentNum = obj.getInt("attentNum");
                        UserPreference.getInstance(getActivity()).storeCreateCircle(createNum);
                        UserPreference.getInstance(getActivity()).storeAttentCircle(attentNum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {

                }
            });
        }

    }

    @Override
    public void onResume() {
        // Analytics page timing is paired under mPageName with onPageEnd in onPause.
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }

}
