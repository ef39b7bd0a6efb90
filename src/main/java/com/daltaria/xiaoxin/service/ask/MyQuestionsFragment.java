/*
 * Shows the signed-in user's own questions in a pull-to-refresh list with footer paging, fetching
 * the first page only once the view exists and the fragment is visible. Each fetch posts the uid
 * and token, plus a JSON body of time, start, limit and key, to the question-list endpoint. Gson
 * parses the reply, which either replaces the list (first load and refresh) or is appended to it
 * (footer paging). After each non-empty page the answer time of the last item becomes the new key,
 * saved per uid in preferences and sent with every later request. A broadcast forces a refresh,
 * and a result from the detail screen patches the tapped row in place with the answers that screen
 * sends back.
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
import com.daltaria.xiaoxin.service.adapter.MyQuestionAdapter;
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
 * 我的提问
 *
 */

public class MyQuestionsFragment extends LazyLoadBaseFragment implements MyQuestionAdapter.MyClickListener {
    /**
     * Last parsed response; each parseData call overwrites it.
     */
    private NewRewardAnswerData data;
    private String mPageName = "MyQuestionsFragment";
    private CustomListView listview;
    private ImageView nodata;
    private View view;
    private View footer;
    private ImageButton mBtnAnswer;
    private String mUrl = Global.BoBoApi + "v1/MyQuestionList";
    /**
     * Handed to the adapter at creation; parseData and onActivityResult change this list in place
     * and then notify the adapter.
     */
    private List<NewRewardAnswerData.QuetionDataBean> dataList = new ArrayList<>();
    private MyQuestionAdapter adapter;
    /**
     * Set once the view and adapter are built; lazyLoad does nothing until then.
     */
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    /**
     * Gates footer paging; cleared when a next page comes back empty or unparsed, and set again by
     * first loads and refreshes.
     */
    private boolean canLoad = true;
    private String uid = "";
    private String token = "";
    /**
     * Starts as the ask time saved for this uid and is sent unchanged in every request body until
     * a non-empty page replaces it.
     */
    private String key = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            // Pairs with the registration in onCreate.
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Credentials are read once here, so every request this fragment makes uses the values
        // from its creation.
        uid = UserPreference.getInstance(getActivity()).getUid();
        token = UserPreference.getInstance(getActivity()).getToken();
        AppManager.getInstance().addActivity(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MyQuestionFragmentUpdateData");
        // The receiver is registered on the host activity for the fragment's whole life, so a
        // broadcast can trigger a refresh even while the list is off screen.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        key = UserPreference.getInstance(getActivity()).getAskTime(uid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so inflation, listener setup and the call to
        // lazyLoad happen only on the first onCreateView.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_myquestion, container, false);
            listview = (CustomListView) view.findViewById(R.id.lv_myquestion);
            mBtnAnswer = (ImageButton) view.findViewById(R.id.btn_answer);
            nodata = (ImageView) view.findViewById(R.id.nodata);
            adapter = new MyQuestionAdapter(dataList, getActivity());
            adapter.setListener(this);
            listview.setAdapter(adapter);
            initListener();
            // isPrepared must be true before lazyLoad, which otherwise returns at once; calling it
            // here covers a fragment that became visible before its view existed.
            isPrepared = true;
            lazyLoad();
        }
        // A kept view may still be attached to its previous container, and ViewGroup throws when a
        // child that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    protected void lazyLoad() {
        // mHasLoadedOnce is set as soon as the request is posted, not on success, so a failed
        // first load is not retried from here; refresh and paging still work.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }

        // afterLoadingData dismisses this dialog.
        DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载中...").show();
        getDataFromServer(1, false);
        mHasLoadedOnce = true;
    }

    @Override
    public void stateUpdate() {
        if (listview != null) {
            listview.onRefreshComplete();
        }
    }

    private void initListener() {
        mBtnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canOpen is cleared on the first tap, so further taps do not start a second
                // AnswerActivity while it stays false.
                if (canOpen) {
                    canOpen = false;
                    Intent question = new Intent(getActivity(), AnswerActivity.class);
                    startActivityForResult(question, 1);
                }
            }
        });
        listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // A pull only fetches when the list is at its top row; otherwise the refresh
                // indicator is just stopped.
                if (listview.getFirstVisiblePosition() == 0) {
                    getDataFromServer(2, false);
                } else {
                    listview.onRefreshComplete();
                }
            }
        });
        footer = View.inflate(getActivity(), R.layout.footer, null);
        listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
              // The footer is shown only while more pages may exist.
              if (canLoad){
                  listview.addFooterView(footer);
              }else{
                  listview.onFootLoadingComplete();
              }

            }
        });
        listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                    if (canLoad) {
                        getDataFromServer(3, true);
                    } else {
                        listview.onFootLoadingComplete();
                    }
            }
        });
    }

    /**
     * i picks the request mode: 1 is the first load, 2 a refresh, 3 the next page; isMore is true
     * only for mode 3 and makes parseData append instead of replace. Modes 1 and 2 send the same
     * body, and mode 3 differs only by sending the last loaded question's create time as time.
     */
    private void getDataFromServer(final int i, final boolean isMore) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Uid and Accesstoken travel to postData as a separate map from the JSON body.
            final ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("Accesstoken", token);
            JSONObject obj = new JSONObject();
            try {
                switch (i) {
                    case 1:
                        obj.put("time", "");
                        obj.put("start", "0");
                        obj.put("limit", "10");
                        obj.put("key", key);//上次请求到的最后一条数据的key，作拉取更多数据的参考标志
                        break;
                    case 2:
                        obj.put("time", "");
                        obj.put("start", "0");
                        obj.put("limit", "10");
                        obj.put("key", key);//上次请求到的最后一条数据的key，作拉取更多数据的参考标志
                        break;
                    case 3:
                        obj.put("time", dataList.get(dataList.size() - 1).getQuestion().getS_create_time());
                        obj.put("start", "0");
                        obj.put("limit", "10");
                        obj.put("key", key);//上次请求到的最后一条数据的key，作拉取更多数据的参考标志
                        break;
                    default:
                        break;
                }

            } catch (JSONException e) {
                // If a put fails, the partly filled object is still sent.
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(mUrl, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // Any exception from the broadcast or from parsing is caught here without
                    // report, and onFinished still tidies the UI.
                    try {
                        // The hide-red-point broadcast is sent before parsing, so it goes out for
                        // every successful refresh whatever the reply holds.
                        if (i == 2) {
                            Intent intent = new Intent("com.juzi.exiaoxin.askhideredpoint");
                            intent.putExtra("position", 2);
                            getActivity().sendBroadcast(intent);
                        }

                        if (result != null) {
                            parseData(result, isMore);
                        }
                        // parseData changes canLoad only when paging, so these lines let a first
                        // load or refresh re-enable paging that an empty page had stopped.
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

                    // On error only the first-load mode re-enables paging; a failed refresh or
                    // next page leaves canLoad as it was.
                    if (i == 1) {
                        canLoad = true;
                    }
                    // getActivity() is null once the fragment is detached, so the toast is skipped
                    // then.
                    if (getActivity() != null) {
                        CommonTools.showToast(getActivity().getApplicationContext(), R.string.fail_to_request);
                    }
                    CommonTools.outputError(ex);
                }

                @Override
                public void onFinished() {
                    // Tidies up after a request has been sent; the offline branch below calls
                    // afterLoadingData directly because no callback will come.
                    afterLoadingData();
                }
            });
        } else {
            afterLoadingData();
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }

    /**
     * Dismisses the loading dialog, ends the pull-to-refresh state and, when a footer load is
     * running, removes the footer and ends that load.
     */
    private void afterLoadingData() {
        DialogManager.getInstance().cancelDialog();
        listview.onRefreshComplete();
        if (listview.isFootLoading) {
            listview.removeFooterView(footer);
            listview.onFootLoadingComplete();
        }
    }

    /**
     * With isMore false a non-empty page replaces the list: ten shown items plus a ten-item
     * refresh leave ten. With isMore true it appends: ten plus a ten-item page give twenty, and
     * key becomes the answer time of item twenty. An empty or unparsed replace keeps what is shown
     * and only switches to the no-data image when nothing was ever loaded.
     */
    private void parseData(String result, boolean isMore) {
        Gson gson = new Gson();
        data = gson.fromJson(result, NewRewardAnswerData.class);
        if (!isMore) {
            if (data != null) {
                List<NewRewardAnswerData.QuetionDataBean> list = data.getData();
                if (list != null && !list.isEmpty()) {
                    if (dataList.size() != 0) {
                        dataList.clear();
                    }
                    dataList.addAll(list);
                    // The stored key uses the answer time, while the paging cursor in mode 3 uses
                    // the create time.
                    key = dataList.get(dataList.size() - 1).getAnswerTime();
                    UserPreference.getInstance(getActivity()).saveAskTime(uid, key);
                    adapter.notifyDataSetChanged();
                    nodata.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    // After a replace the list is scrolled back to its first row.
                    listview.setSelection(0);
                } else {
                    if (dataList.isEmpty()) {
                        nodata.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }
                }
            } else {
                if (dataList.isEmpty()) {
                    nodata.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                }
            }

        } else {
            if (data != null) {
                List<NewRewardAnswerData.QuetionDataBean> ques = data.getData();
                if (ques != null && !ques.isEmpty()) {
                    dataList.addAll(ques);
                    key = dataList.get(dataList.size() - 1).getAnswerTime();
                    UserPreference.getInstance(getActivity()).saveAskTime(uid, key);
                    adapter.notifyDataSetChanged();
                    canLoad = true;
                } else {
                    // An empty or unparsed next page stops paging until a first load or refresh
                    // sets canLoad again.
                    canLoad = false;
                }
            } else {
                canLoad = false;
            }


        }
    }

    /**
     * On the update action it scrolls to the top and reloads in refresh mode, which also sends the
     * hide-red-point broadcast.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("MyQuestionFragmentUpdateData")) {
                if (listview != null) {
                    listview.setSelection(0);
                }
                getDataFromServer(2, false);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 100 is acted on, whatever the requestCode; the row patched is the one
        // stored in currentClickPosition by myClick.
        if (resultCode == 100) {
            int state = data.getIntExtra("state", 0);
            String totalNumber = data.getStringExtra("totalnumber");
            int myanswernumber = data.getIntExtra("myanswernumber", 0);
            ArrayList<NewAllAnswerData.AnswerData.AnswersBean> commonlists = (ArrayList<NewAllAnswerData.AnswerData.AnswersBean>) data.getSerializableExtra("commonlist");
            if (commonlists != null) {

                showLog("commonlists" + commonlists.size());
                NewRewardAnswerData.QuetionDataBean quetionDataBean = dataList.get(currentClickPosition);
                quetionDataBean.setLastCommentNum("0");
                quetionDataBean.getQuestion().setS_state(state);
                quetionDataBean.getQuestion().setTotleCommentNum(totalNumber);
                // Integer.valueOf needs totalNumber to be a numeric string; for "5" the next count
                // becomes "2", and for 3 or fewer the old next count is left unchanged.
                if (Integer.valueOf(totalNumber) > 3) {
                    quetionDataBean.setNextCommentNum(String.valueOf(Integer.valueOf(totalNumber) - 3));
                }
                quetionDataBean.getQuestion().setAnswerNum(String.valueOf(myanswernumber));
                // The row's answers are rebuilt from the returned list by copying each field,
                // because the detail screen returns a different bean type from the one this list
                // holds.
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

            }
            // The adapter is notified for any result code 100, even when no commonlist came back.
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * Row index of the question whose detail screen was opened last; onActivityResult patches this
     * row.
     */
    int currentClickPosition = 0;

    @Override
    public void myClick(NewRewardAnswerData.QuetionDataBean.QuestionBean question, int position) {
        Intent intent = new Intent(getActivity(), DetailQuestionActivity.class);
        Bundle bundle = new Bundle();
        currentClickPosition = position;
        question.setQuestionFrom("MyQuestion");
        bundle.putSerializable("question", question);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }
}
