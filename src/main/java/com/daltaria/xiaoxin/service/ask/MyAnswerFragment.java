/*
 * Shows the signed-in user's answered questions as a paged list. The first page loads lazily once
 * the view is built and the fragment is visible; it reloads on an update broadcast or
 * pull-to-refresh, and the next page is appended when the list footer is reached. Every request
 * goes through getDataFromServer, which posts a JSON body, hands the reply to parseData to fill
 * the shared dataList behind the adapter, and then calls afterLoadingData to end the refresh,
 * footer and dialog states. The canLoad flag gates footer paging. Tapping a row opens a detail
 * screen for a result, and onActivityResult rewrites that row's answers from the returned list.
 */
package com.daltaria.xiaoxin.service.ask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.model.NewAllAnswerData;
import com.daltaria.xiaoxin.model.NewRewardAnswerData;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.NewMyAnswerAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的回答问题列表
 */
public class MyAnswerFragment extends LazyLoadBaseFragment implements NewMyAnswerAdapter.MyClickListener{

    /**
     * Passed to both the page start and page end analytics calls in onResume and onPause, so the
     * two calls pair up under the same name.
     */
    private final String mPageName = "MyAnswerFragment";

    private CustomListView listview;
    private NewMyAnswerAdapter adapter;
    private NewRewardAnswerData data;
    /**
     * This same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private List<NewRewardAnswerData.QuetionDataBean> dataList = new ArrayList<>();
    private ImageView nodata;
    private View footer;
    /**
     * Cached root view, kept across onCreateView calls so the list, adapter and loaded rows
     * survive the view being recreated.
     */
    private View view;

    private boolean isPrepared = false;     //表明fragment是否已经创建完成
    private boolean mHasLoadedOnce = false; //确定我们的数据只能加载一次
    /**
     * Set false when a load-more reply is empty or unparseable, and set true again by a successful
     * first load or pull-to-refresh.
     */
    private boolean canLoad = true;          //判断是否数据还可以添加，用于滑动到底部时的网络加载判断
    private String uid = "";    //用户id
    private String token = ""; //令牌
    private String murl = Global.BoBoApi + "v1/";    //url
    private View mTopDivider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = UserPreference.getInstance(getActivity()).getUid();
        token = UserPreference.getInstance(getActivity()).getToken();
        AppManager.getInstance().addActivity(getActivity());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MyAnswerFragmentUpdateData");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);//注册广播接收器，在这里接收数据更新的广播
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the view. isPrepared must be set before lazyLoad,
        // or its guard would always return early.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_ask, container, false);
            initView(view);
            adapter = new NewMyAnswerAdapter(dataList, getActivity());
            adapter.setListener(this);
            listview.setAdapter(adapter);
            initListener();
            isPrepared = true;
            // If the fragment is not yet visible, this call returns without loading, and a later
            // lazyLoad call has to start the first fetch.
            lazyLoad();
        }
        //缓存的rootView需要判断是否已经被加入到parent中，如果有则需要移除，否则再次加载到parent中的时候会报错
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * 初始化控件及页面元素
     *
     * @param view 根布局
     */
    private void initView(View view) {
        mTopDivider = view.findViewById(R.id.view_divider);
        listview = (CustomListView) view.findViewById(R.id.listview);
        ImageButton imageButton=(ImageButton)view.findViewById(R.id.btn_answer);
        imageButton.setVisibility(View.GONE);
        mTopDivider.setVisibility(View.GONE);
        nodata = (ImageView) view.findViewById(R.id.nodata);
    }

    /**
     * 实现懒加载
     */
    @Override
    protected void lazyLoad() {
        // The load starts only when the view is built, the fragment is visible, and no earlier
        // load has been started.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        //开始加载数据
        DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载中...").show();
        getDataFromServer(1, false);
        // Set as soon as the request is issued, not on success, so a failed first load is not
        // retried by lazyLoad; a pull-to-refresh or an update broadcast recovers it.
        mHasLoadedOnce = true;
    }

    /**
     * 数据更新广播接收器
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the first page with isMore false, so the reply replaces the rows instead of
            // being appended.
            if (intent.getAction().equals("MyAnswerFragmentUpdateData")) {
                getDataFromServer(1, false);
            }
        }
    };

    /**
     * 结束列表的刷新状态
     */
    @Override
    public void stateUpdate() {
        // Null-checked because this can be called before onCreateView has created the list.
        if (listview != null)
            listview.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        System.gc();
    }

    /**
     * 初始化各个控件的监听事件
     */
    private void initListener() {
        listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh fetches only when the list is scrolled to its top row; otherwise
                // it just ends the refresh state.
                if (MyAnswerFragment.this.listview.getFirstVisiblePosition() == 0) {
                    getDataFromServer(2, false);
                } else
                    listview.onRefreshComplete();
            }
        });

        // One footer view is inflated and then added and removed repeatedly; afterLoadingData
        // removes it once a load finishes.
        footer = View.inflate(getActivity(), R.layout.footer, null);
        listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                if (canLoad) {
                    listview.addFooterView(footer);
                } else {
                    listview.onFootLoadingComplete();
                }
            }
        });

        listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (canLoad) {
                    // isMore true makes parseData append the reply to dataList instead of
                    // replacing it.
                    getDataFromServer(3, true); //3表明是滑动界面时候的加载数据到最下层
                } else {
                    listview.onFootLoadingComplete();
                }
            }
        });
    }

    /**
     * Index into dataList of the row last tapped, set in myClick and read in onActivityResult; it
     * stays -1 until a row is tapped.
     */
    int currentClickPosition = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 matches the startActivityForResult call in myClick, and the result code
        // must also be 100 for the row to be updated.
        if (resultCode == 100 && requestCode == 100) {
            String totalNumber = data.getStringExtra("totalnumber");
            int myanswernumber = data.getIntExtra("myanswernumber", 0);

            ArrayList<NewAllAnswerData.AnswerData.AnswersBean> commonlists = (ArrayList<NewAllAnswerData.AnswerData.AnswersBean>) data.getSerializableExtra("commonlist");
            if (commonlists != null) {
                showLog("commonlists" + commonlists.size());
                NewRewardAnswerData.QuetionDataBean quetionDataBean = dataList.get(currentClickPosition);
                quetionDataBean.getQuestion().setTotleCommentNum(totalNumber);
                // Example: a totalnumber of "5" sets nextCommentNum to "2", while "3" or less
                // leaves it unchanged. A non-numeric value makes Integer.valueOf throw
                // NumberFormatException.
                if (Integer.valueOf(totalNumber) > 3) {
                    quetionDataBean.setNextCommentNum(String.valueOf(Integer.valueOf(totalNumber) - 3));
                }
                quetionDataBean.getQuestion().setAnswerNum(String.valueOf(myanswernumber));
                // The returned beans are a different class from this row's answer beans, so the
                // list is cleared and every field is copied into a new AnswerListBean.
                quetionDataBean.getAnswerList().clear();
                for (int i = 0; i < commonlists.size(); i++) {
                    NewRewardAnswerData.QuetionDataBean.AnswerListBean everyAnswer = new NewRewardAnswerData.QuetionDataBean.AnswerListBean();
                    everyAnswer.setF_question_id(commonlists.get(i).getF_question_id());
                    everyAnswer.setP_id(commonlists.get(i).getP_id());
                    everyAnswer.setS_content(commonlists.get(i).getS_content());
                    everyAnswer.setS_create_time(commonlists.get(i).getS_create_time());
                    everyAnswer.setS_creator(commonlists.get(i).getS_creator());
                    everyAnswer.setS_pic(commonlists.get(i).getS_pic());
                    everyAnswer.setS_state(commonlists.get(i).getS_state());
                    everyAnswer.setS_update_time(commonlists.get(i).getS_update_time());
                    everyAnswer.setS_updator(commonlists.get(i).getS_updator());
                    everyAnswer.setUserId(commonlists.get(i).getUserId());
                    everyAnswer.setUserImg(commonlists.get(i).getUserImg());
                    everyAnswer.setUserName(commonlists.get(i).getUserName());
                    everyAnswer.setF_target_user_id(commonlists.get(i).getF_target_user_id());
                    everyAnswer.setF_target_user_name(commonlists.get(i).getF_target_user_name());
                    quetionDataBean.getAnswerList().add(everyAnswer);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 从服务器获取数据
     *
     * @param i        1首次获取或收到更新广播 2下拉刷新 3滑动加载
     * @param isMore   判断是否是滑动加载
     */

    private void getDataFromServer(final int i, final boolean isMore) {
        // The no-network branch still calls afterLoadingData, so the loading dialog, refresh state
        // and footer are ended even though no request was sent.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {//判断当前网络是否可用
            // The uid and token go to postData in their own map, apart from the JSON body.
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("Accesstoken", token);
            JSONObject obj = new JSONObject();
            // All three modes ask for 10 items with start fixed at 0. Modes 1 and 2 send an empty
            // time, while mode 3 pages by sending the create time of the last loaded row, so it
            // needs dataList to hold at least one item.
            switch (i) {
                case 1:  //首次加载或收到更新广播
                    try {
                        obj.put("time", "");
                        obj.put("start", "0");
                        obj.put("limit", "10");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case 2: //下拉刷新时激活
                    try {
                        obj.put("time", "");
                        obj.put("start", "0");
                        obj.put("limit", "10");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3: //上拉翻滚时候激活
                    try {
                        obj.put("time", dataList.get(dataList.size() - 1).getQuestion().getCreateTime2());
                        obj.put("start", "0");
                        obj.put("limit", "10");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
            // 2、访问网络
            NetConnectTools.getInstance().postData(murl + "MyAnswersList", map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // A pull-to-refresh that succeeds first broadcasts the red-dot hide action
                        // with position 1, before the reply is parsed.
                        if (i == 2) {
                        //发送隐藏红点的广播
                        Intent intent = new Intent("com.juzi.exiaoxin.askhideredpoint");
                        intent.putExtra("position", 1);
                        getActivity().sendBroadcast(intent);
                    }
                        if (result != null) {
                            parseData(result, isMore); //解析数据
                        }

                        // The first load and pull-to-refresh re-enable paging after a success, so
                        // a list earlier marked exhausted can page again. Mode 3 leaves canLoad to
                        // parseData.
                        if (i == 1) {
                            canLoad = true;
                        }
                        if (i == 2) {
                            canLoad = true;
                        }

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On error only mode 1 resets canLoad, and the toast is skipped if the
                    // fragment is no longer attached to an activity.
                    if (i == 1) {
                        canLoad = true;
                    }
                    if (getActivity() != null)
                        CommonTools.showToast(getActivity().getApplicationContext(), R.string.fail_to_request);
                }

                @Override
                public void onFinished() {
                    // Cleanup sits in the finish callback rather than in onSuccess or onError.
                    afterLoadingData();
                }
            });
        } else {//网络不可用
            afterLoadingData();
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }

    /**
     * 在加载数据之后需要完成的工作
     */
    private void afterLoadingData() {
        listview.onRefreshComplete();
        // A footer count of 1 means the load-more footer is currently attached, so it is removed
        // and the footer loading state is ended.
        if (listview.getFooterViewsCount() == 1) {
            listview.removeFooterView(footer);
            listview.onFootLoadingComplete();
        }
        DialogManager.getInstance().cancelDialog();
    }

    /**
     * 解析网络数据
     *
     * @param result 网络获得的数据
     * @param isMore 判断是否是滑动加载
     */
    private void parseData(String result, boolean isMore) {
        Gson gson = new Gson();
        // The data field is overwritten by every parse, and Gson returns null for an empty reply,
        // which the branches below handle.
        data = gson.fromJson(result, NewRewardAnswerData.class);
        // In replace mode a non-empty page replaces every row and scrolls to the top. An empty or
        // null reply keeps the existing rows and shows the no-data image only if nothing has been
        // loaded yet.
        if (!isMore) {
            if (data != null) {
                List<NewRewardAnswerData.QuetionDataBean> list = data.getData();
                if (list != null && (!list.isEmpty())) {
                    //清楚datalist所有数据，加载新数据
                    if (dataList.size() != 0) {
                        dataList.clear();
                    }
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                    nodata.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    listview.setSelection(0);//指定显示选中的行
                } else if (dataList.isEmpty()) {//返回数据为空并且不含数据
                    nodata.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                }
            } else if (dataList.isEmpty()) {
                nodata.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
            }

            //当滑动到底部进行获取更多数据的处理
        } else {
            // In append mode an empty or unparseable page sets canLoad false, so later footer
            // triggers end at once without a request.
            if (data != null) {
                List<NewRewardAnswerData.QuetionDataBean> ques = data.getData();
                if (ques != null && (!ques.isEmpty())) {
                    dataList.addAll(ques);
                    adapter.notifyDataSetChanged();
                    canLoad = true;
                } else {
                    canLoad = false;
                }
            } else {
                canLoad = false;
            }
        }
    }

    @Override
    public void myClick(NewRewardAnswerData.QuetionDataBean.QuestionBean questionBean, int position) {

        // The QuestionBean passed to setQuestionFrom is then serialized into the extras; the
        // detail screen's result is handled by onActivityResult using the position saved here.
        Intent intent = new Intent(getActivity(), DetailQuestionActivity.class);
        currentClickPosition = position;
        Bundle bundle = new Bundle();
        questionBean.setQuestionFrom("MyAnswer");
        bundle.putSerializable("question", questionBean);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }
}
