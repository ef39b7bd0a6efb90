/*
 * Shows the signed-in user's own lost posts and clue posts in two sections. Each section lists
 * only its first entry, with a "more" link that hands the full list to another screen. The view is
 * built once and reused. Loading starts lazily the first time the fragment is ready and visible:
 * it fetches lost posts (request type 1), then clue posts (type 2), chained from that response or
 * from its failure. Long-pressing a row opens a bottom delete dialog whose confirm button posts
 * the deletion and then removes the entry locally. Broadcasts announcing a new clue or lost post
 * refetch the matching list, and an empty-state image replaces the scroll view when both lists are
 * empty.
 */
package com.daltaria.xiaoxin.service.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.model.LostInfo;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.AntiAboutMeAdapter;
import com.daltaria.xiaoxin.service.main.AntiLostDescActivity;
import com.daltaria.xiaoxin.service.main.MoreLostOrClueActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 防丢－我的关注
 *
 */

public class AboutMeFragment extends LazyLoadBaseFragment implements View.OnClickListener {
    private TextView more_clue, more_lost;
    /**
     * data_* hold the full lists parsed from the server, while infos_* back the adapters and hold
     * at most the first entry of the matching data_* list; data_lost and data_clue stay null until
     * their response has been parsed.
     */
    private ArrayList<LostInfo> data_lost, infos_lost;
    private ArrayList<LostInfo> data_clue, infos_clue;
    private AntiAboutMeAdapter lost, clue;
    private LinearLayout ll_clue, ll_lost;
    /**
     * The root view is inflated once and kept across onCreateView calls, so the lists and their
     * contents survive the view being recreated.
     */
    private View v;
    private ListView listView_lost, listView_clue;
    private Dialog dialog;
    private InnerReceive receive;
    private ScrollView scrollView;
    private ImageView nodata;

    /**
     * Also acts as a one-shot switch: it is cleared when the clue request is chained from the
     * first lost load, so later lost reloads no longer trigger a clue reload.
     */
    private boolean firstComplete = true;//判断是否第一次接收完成（线索和丢失是否都接受完了）
    /**
     * isPrepared and mHasLoadedOnce, together with the inherited isVisible, gate lazyLoad so the
     * first fetch runs once and only after the views exist.
     */
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    private final String mPageName = "AboutMeFragment";
    //当前操作是对哪个数据集
    private int whichData;

    /**
     * The receiver is registered here and unregistered in onDestroy, so it lives for the whole
     * fragment lifetime rather than for each view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (receive == null) {
            receive = new InnerReceive();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.juzi.exiaoxin.hasPublishClue");
        filter.addAction("com.juzi.exiaoxin.hasPublishLost");
        getActivity().registerReceiver(receive, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppManager.getInstance().addActivity(getActivity());

        // uid and token are cached here for the delete request; getFirstInfos reads them from
        // UserPreference on each call instead.
        uid = UserPreference.getInstance(getActivity()).getUid();
        token = UserPreference.getInstance(getActivity()).getToken();

        // Views, adapters and listeners are set up only on the first call; later calls reuse v
        // unchanged.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_aboutme, container, false);
            scrollView = (ScrollView) v.findViewById(R.id.scrollview_aboutme);
            nodata = (ImageView) v.findViewById(R.id.nodata_anti_aboutme);
            ll_clue = (LinearLayout) v.findViewById(R.id.ll_clue);
            ll_lost = (LinearLayout) v.findViewById(R.id.ll_lost);
            listView_lost = (ListView) v.findViewById(R.id.info_lost);
            listView_clue = (ListView) v.findViewById(R.id.info_clue);
            more_clue = (TextView) v.findViewById(R.id.more_clue);
            more_lost = (TextView) v.findViewById(R.id.more_lost);
            more_clue.setOnClickListener(this);
            more_lost.setOnClickListener(this);
            infos_lost = new ArrayList<>();
            infos_clue = new ArrayList<>();
            lost = new AntiAboutMeAdapter(infos_lost, getActivity(), true);
            clue = new AntiAboutMeAdapter(infos_clue, getActivity(), false);
            listView_lost.setAdapter(lost);
            listView_clue.setAdapter(clue);
            isPrepared = true;
            // This covers the case where the fragment is already visible when its views become
            // ready; otherwise lazyLoad returns without loading.
            lazyLoad();
        }
        // A reused view may still be attached to its previous container, and Android rejects
        // adding a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // mHasLoadedOnce is set right after the request is started, not when it completes, so a
        // failed first load is not retried by lazyLoad.
        initView();
        getFirstInfos(1);
        mHasLoadedOnce = true;
    }

    /**
     * 初始化
     */
    private void initView() {
        // A long press records which list was pressed (1 lost, 2 clue) and the row position before
        // opening the dialog; the delete handler reads both later.
        listView_lost.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                whichData = 1;
                showDeleteDialog(position);
                return true;
            }
        });
        listView_lost.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), AntiLostDescActivity.class);
                Bundle bundle = new Bundle();
                // The lost list shows only data_lost's first entry, so element 0 is always the
                // clicked row's post.
                bundle.putSerializable("info", (Serializable) data_lost.get(0));
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });
        listView_clue.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                whichData = 2;
                showDeleteDialog(position);
                return false;
            }
        });
    }

    /**
     * flag1 and flag2 record that the lost and clue requests have been started; onFinished cancels
     * the loading dialog only once both are set.
     */
    private boolean flag1 = false;
    private boolean flag2 = false;

    /**
     * 获取首页数据
     *
     * @param type
     */
    private void getFirstInfos(final int type) {
        // Only the lost request opens the loading dialog; a clue reload from the receiver opens
        // its own before calling here.
        if (type == 1) {
            flag1 = true;
            DialogManager.getInstance().createLoadingDialog(getActivity(), this.getResources().getString(R.string.onloading)).show();
        }
        if (type == 2)
            flag2 = true;
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        try {
            if (networkAvailable) {
                String url = Global.UrlApi + "api/v2/users/" + UserPreference.getInstance(getActivity()).getUid() + "/searchMissingSafe";
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", UserPreference.getInstance(getActivity()).getUid());
                map.put("AccessToken", UserPreference.getInstance(getActivity()).getToken());
                // Only the type field differs between the two requests; every other field of the
                // body is sent with the same fixed values.
                JSONObject obj = new JSONObject();
                obj.put("flag", "-1");
                obj.put("index", "");
                obj.put("userId", UserPreference.getInstance(getActivity()).getUid());
                switch (type) {
                    case 1:
                        obj.put("type", "1");
                        break;
                    case 2:
                        obj.put("type", "2");
                        break;
                }
                obj.put("me", "1");
                obj.put("pid", "-10");
                obj.put("provinceId", "");
                obj.put("cityId", "");
                obj.put("areaId", "");

                NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // A non-empty body is parsed into the list matching type; the dialog is
                        // cancelled whether or not anything was parsed.
                        if (!TextUtils.isEmpty(result)) {
                            switch (type) {
                                case 1:
                                    parsData(result, true);
                                    break;
                                case 2:
                                    parsData(result, false);
                                    break;
                            }
                        }
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        // If the lost request fails on the first load, the clue request is still
                        // chained so that section can load; clearing firstComplete keeps this to
                        // once.
                        if (type == 1 && firstComplete) {
                            getFirstInfos(2);
                            firstComplete = false;
                        }
                    }

                    @Override
                    public void onFinished() {
                        if (flag1 && flag2) {
                            DialogManager.getInstance().cancelDialog();
                        }
                    }
                });
            } else {
                // Offline, no request is sent, so the clue request is not chained from here.
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(getActivity(), R.string.useless_network);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析数据
     *
     * @param result
     * @param is_more
     */
    private void parsData(String result, boolean is_more) {
        scrollView.setVisibility(View.VISIBLE);
        // is_more true means the result holds lost posts; false means clue posts.
        if (is_more) {
            data_lost = JsonUtil.getLostChildern(result);
            if (data_lost.size() != 0) {
                nodata.setVisibility(View.GONE);
                ll_lost.setVisibility(View.VISIBLE);
                listView_lost.setVisibility(View.VISIBLE);
                // The more link is hidden when exactly one post exists, since the section already
                // shows it.
                if (data_lost.size() == 1) {
                    more_lost.setVisibility(View.GONE);
                } else {
                    more_lost.setVisibility(View.VISIBLE);
                }
                infos_lost.clear();
                infos_lost.add(data_lost.get(0));
                lost.notifyDataSetChanged();
                // Chaining the clue request here, after the lost response is shown, keeps the two
                // requests in order; a later lost reload refreshes only the lost section.
                if (firstComplete) {
                    getFirstInfos(2);
                    firstComplete = false;
                }
            } else {
                ll_lost.setVisibility(View.GONE);
                listView_lost.setVisibility(View.GONE);
                if (firstComplete) {
                    getFirstInfos(2);
                    firstComplete = false;
                }
            }
        } else {
            data_clue = JsonUtil.getLostChildern(result);
            if (data_clue.size() != 0) {
                // Entries with a non-empty pId are removed in place, and i is stepped back after
                // each removal so the element that shifted into slot i is also checked. For
                // [a(""), b("7"), c("")], removing b at i=1 moves c to index 1, and i-- makes the
                // next pass check it, leaving [a, c].
                for (int i = 0; i < data_clue.size(); i++) {
                    //若有pId，则为搜索出来的
                    if (!data_clue.get(i).pId.equals("")) {
                        data_clue.remove(i);
                        i--;
                    }
                }
                // The more link's visibility is based on the size after filtering.
                if (data_clue.size() == 1) {
                    more_clue.setVisibility(View.GONE);
                } else {
                    more_clue.setVisibility(View.VISIBLE);
                }
                // Filtering can empty the list, so the size is checked again before element 0 is
                // taken.
                if (data_clue.size() != 0) {
                    infos_clue.clear();
                    infos_clue.add(data_clue.get(0));
                    scrollView.setVisibility(View.VISIBLE);
                    ll_clue.setVisibility(View.VISIBLE);
                    listView_clue.setVisibility(View.VISIBLE);
                    nodata.setVisibility(View.GONE);
                    clue.notifyDataSetChanged();
                } else {
                    // data_lost is null when no lost response has been parsed yet; that counts as
                    // an empty lost list.
                    if (data_lost == null || data_lost.size() == 0) {
                        scrollView.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                    } else {
                        ll_clue.setVisibility(View.GONE);
                        listView_clue.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no clues, the page-wide empty state is used only when lost posts are also
                // absent; otherwise just the clue section is hidden.
                if (data_lost == null || data_lost.size() == 0) {
                    scrollView.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    ll_clue.setVisibility(View.GONE);
                    listView_clue.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // These calls pair with the start and resume calls in onResume, so the page is counted as
        // viewed between the two.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void stateUpdate() {

    }

    /**
     * Row position of the last long press; used with whichData by the delete request and by the
     * local removal that follows it.
     */
    int deletePosition;

    /**
     * 删除对话框
     */
    private void showDeleteDialog(int position) {
        deletePosition = position;
        // The dialog is built once and reused on later long presses; its buttons send clicks to
        // onClick, and the relay button is hidden.
        if (dialog == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_system_notification, null);
            Button system_notification_delete = (Button) view.findViewById(R.id.system_notification_delete);
            system_notification_delete.setText("删除");
            Button system_notification_cancel = (Button) view.findViewById(R.id.system_notification_cancel);
            view.findViewById(R.id.system_notification_relay).setVisibility(View.GONE);
            system_notification_delete.setOnClickListener(this);
            system_notification_cancel.setOnClickListener(this);
            dialog = new Dialog(getActivity(), R.style.chooseDialog);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
        // Placement is applied each time the dialog is shown: pinned to the bottom and stretched
        // to the full screen width.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(getActivity());
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.more_lost:
                intent = new Intent(getActivity(), MoreLostOrClueActivity.class);
                bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putString("title", "丢失");
                // The full list is passed to the next screen, not just the entry shown here.
                bundle.putSerializable("data", data_lost);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case R.id.more_clue:
                intent = new Intent(getActivity(), MoreLostOrClueActivity.class);
                bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putString("title", "线索");
                bundle.putSerializable("data", data_clue);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case R.id.system_notification_delete:// 删除
                // The loading dialog opened here is closed by uploadDeleteData, either in
                // onFinished or in its offline branch.
                DialogManager.getInstance().createLoadingDialog(getActivity(), "正在删除...").show();
                uploadDeleteData();
                dialog.dismiss();
                break;
            case R.id.system_notification_cancel:// 取消
                dialog.dismiss();
                break;
        }
    }

    /**
     * Filled from UserPreference in onCreateView; they stay empty until then.
     */
    protected String uid = "";
    protected String token = "";

    // 删除数据
    private void uploadDeleteData() {
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (networkAvailable) {
            String id = "";
            if (whichData == 1) {
                // deletePosition and whichData come from the last long press. Because only the
                // first item of each list is shown, deletePosition indexes the full data list with
                // the visible row's position.
                id = data_lost.get(deletePosition).id;
            } else if (whichData == 2) {
                id = data_clue.get(deletePosition).id;
            }
            try {

                // The body carries only the id of the post to delete.
                String url = Global.UrlApi + "api/v2/users/" + uid + "/missingSafe/types/4";
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Uid", uid);
                header.put("AccessToken", token);
                JSONObject obj = new JSONObject();
                obj.put("id", id);

                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // The local list changes only after the server accepts the deletion; on
                        // failure it is left as it was.
                        updataListView();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        CommonTools.showToast(getActivity(), "删除失败！");
                    }

                    @Override
                    public void onFinished() {
                        DialogManager.getInstance().cancelDialog();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }

    // 判断刷新listview需要
    private void updataListView() {
        // Applies the same display rules as parsData after removing deletePosition from the list
        // chosen by whichData, then shows the new first entry.
        if (whichData == 1) {
            data_lost.remove(deletePosition);
            if (data_lost.size() != 0) {
                nodata.setVisibility(View.GONE);
                ll_lost.setVisibility(View.VISIBLE);
                listView_lost.setVisibility(View.VISIBLE);
                if (data_lost.size() == 1) {
                    more_lost.setVisibility(View.GONE);
                } else {
                    more_lost.setVisibility(View.VISIBLE);
                }
                infos_lost.clear();
                infos_lost.add(data_lost.get(0));
                lost.notifyDataSetChanged();
            } else {
                // firstComplete still being true means clues were never requested, so only the
                // lost section is hidden rather than showing the empty state.
                if (firstComplete || data_clue.size() != 0) {
                    ll_lost.setVisibility(View.GONE);
                    listView_lost.setVisibility(View.GONE);
                } else {
                    scrollView.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                }
            }
        } else if (whichData == 2) {
            data_clue.remove(deletePosition);
            if (data_clue.size() != 0) {
                infos_clue.clear();
                infos_clue.add(data_clue.get(0));
                if (data_clue.size() == 1) {
                    more_clue.setVisibility(View.GONE);
                } else {
                    more_clue.setVisibility(View.VISIBLE);
                }
                scrollView.setVisibility(View.VISIBLE);
                ll_clue.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                clue.notifyDataSetChanged();
            } else {
                if (data_lost == null || data_lost.size() == 0) {
                    scrollView.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    ll_clue.setVisibility(View.GONE);
                    listView_clue.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Errors from unregistering are ignored, so teardown continues even if the receiver is
            // no longer registered.
            if (receive != null) {
                getActivity().unregisterReceiver(receive);
            }
        } catch (Exception e) {

        }
    }

    // 接收发布消息广播
    class InnerReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // The "which" extra picks the list: "clue" refetches clue posts and "lost" refetches
            // lost posts; any other value does nothing.
            String which = intent.getStringExtra("which");
            if (which.equals("clue")) {
                // A clue reload opens its own loading dialog because getFirstInfos opens one only
                // for type 1.
                DialogManager.getInstance().createLoadingDialog(getActivity(), AboutMeFragment.this.getResources().getString(R.string.onloading)).show();
                getFirstInfos(2);
            } else if (which.equals("lost")) {
                // firstComplete is already false after the first load, so this refreshes only the
                // lost section without chaining a clue request.
                getFirstInfos(1);
            }
        }
    }
}
