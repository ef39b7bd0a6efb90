/*
 * Shows hot questions when opened and lets the user search questions by text, with results paged
 * 15 at a time. getHotData and getDataFromServer load a first page, and getMoreDataFromServer
 * appends later pages when the list's footer loading fires. All three pass the response to
 * parseData, and each request's onFinished calls afterLoadingData to tidy the footer and dialog.
 * dataList backs the adapter, start counts pages, canLoad gates footer paging, and isHot picks
 * which endpoint refresh and paging use. Tapping a question opens its detail screen for a result,
 * and a returned comment count updates that row.
 */
package com.daltaria.xiaoxin.service.ask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.NewRewardAnswerData;
import com.daltaria.xiaoxin.model.NewSearchData;
import com.daltaria.xiaoxin.service.adapter.SearchAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：通过来自知识酬赏的提问的搜索
 */
public class SearchQuestionActivity extends BaseActivity implements View.OnClickListener, SearchAdapter.MyClickListener {
    private final String mPageName = "SearchQuestionActivity";
    private EditText mInput;
    private ImageView mDelete;
    private LinearLayout back;
    private Button sure;
    private Button ask;
    private CustomListView listView;
    private SearchAdapter adapter;
    private LinearLayout flContainer;
    private RelativeLayout nodata;

    /**
     * Backing list shared with the adapter; it is cleared before each first-page load and appended
     * to by paging, so every change must be followed by notifyDataSetChanged.
     */
    private ArrayList<NewSearchData.SearchBean> dataList = new ArrayList<>();
    private View footer;
    /**
     * Set false when a first page brings fewer than 15 items or a later page brings none; while
     * false, the footer and foot-loading listeners end loading without a request.
     */
    private boolean canLoad = true;
    /**
     * Page index, not item offset: search and paging requests send start * 15, so start = 2 asks
     * for items from 30.
     */
    private int start;
    private int length;
    TextView tv_label;

    private InnerReceiver receiver1 = new InnerReceiver();
    /**
     * True until a search is submitted; the code here only ever sets it to false, after which
     * refresh and paging repeat the search text instead of the hot query.
     */
    private boolean isHot = true;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_search_question);


        // Views must be bound first, because initView, initData and initListener all use listView,
        // mInput and the other fields set here.
        findViewById();
        initView();
        initData();
        initListener();
    }

    private void initData() {
        type = UserPreference.getInstance(this).getType();

        /**
         * 注册广播
         */
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.juzi.exiaoxin.hasItemDelete");
        registerReceiver(receiver1,filter1);


        // The adapter holds the same dataList instance, so changes to dataList show up once the
        // adapter is notified.
        adapter = new SearchAdapter(this, dataList);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        // The first content shown is the hot list, requested with start still at its default of 0.
        getHotData();
    }

    /**
     * 根据搜索内容 请求数据
     */
    private void getDataFromServer() {
        // Resets paging so a new search starts from the first page with footer loading re-enabled;
        // parseData may turn canLoad off again.
        canLoad = true;
        start = 0;
        // Offline, no callback will arrive, so afterLoadingData is called here to end any
        // pull-to-refresh or footer state.
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
        } else {
            CommonTools.showToast(this, R.string.useless_network);
            afterLoadingData();
            return;
        }


        ArrayMap<String, String> map = new ArrayMap<>();
        // uid and token are inherited from BaseActivity and identify the user on each request.
        map.put("Uid", uid);
        map.put("Accesstoken", token);
        JSONObject obj = new JSONObject();
        try {
            // start is 0 here, so "0" is sent; all values go as strings.
            obj.put("start", start * 15 + "");
            // The search text goes untrimmed, although callers reject blank or whitespace-only
            // input.
            obj.put("parm", mInput.getText().toString());
            obj.put("limit", "15");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/queryQue", map, null, obj.toString(),
                new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // The label switches to search results on any successful response, even an
                        // empty one.
                        tv_label.setText("搜索结果");
                        tv_label.setTextColor(getResources().getColor(R.color.searchresult));

                        parseData(result, false);

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(SearchQuestionActivity.this, R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {
                        // onFinished follows both success and error, so loading indicators are
                        // cleared either way.
                        afterLoadingData();
                    }
                });
    }

    private void initListener() {
        // 刷新
        listView.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            public void onRefresh() {
                // Refresh acts only when the list is scrolled to the top; otherwise it just ends
                // the refresh animation.
                if (listView.getFirstVisiblePosition() == 0) {
                    if (dataList != null) {
                        dataList.clear();
                    }
                    // Refresh reloads the hot questions while they are shown, otherwise it repeats
                    // the current search text.
                    if (isHot) {
                        // getHotData does not reset start or canLoad itself, so they are reset
                        // here, while getDataFromServer resets its own.
                        start = 0;
                        canLoad = true;
                        getHotData();
                    } else {
                        getDataFromServer();
                    }
                } else {
                    listView.onRefreshComplete();
                }

            }
        });

        sure.setOnClickListener(this);
        back.setOnClickListener(this);
        ask.setOnClickListener(this);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter rows sit one position after the list positions, so the item index is
                // position - 1; the bounds check skips positions outside the data.
                if (position >= 1 && position <= dataList.size()){
                    NewSearchData.SearchBean questionBean = dataList.get(position - 1);

                }

            }
        });
    }

    //运用于过多数据的情况
    private void getMoreDataFromServer(boolean isHot) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // start is advanced only once the network check passes, so an offline attempt does not
            // skip a page.
            start++;
        } else {
            CommonTools.showToast(this, R.string.useless_network);
            afterLoadingData();
            return;
        }


        String url = "";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("Uid", uid);
        map.put("Accesstoken", token);
        JSONObject obj = new JSONObject();
        try {
            // Hot paging sends no parm; search paging repeats the current input text.
            if (isHot) {
                url = Global.BoBoApi + "v1/getHotQuery";
            } else {
                url = Global.BoBoApi + "v1/queryQue";
                obj.put("parm", mInput.getText().toString());

            }
            // After a first page, start becomes 1 here and "15" is sent with limit 15, asking for
            // items 15 to 29.
            obj.put("start", start * 15 + "");
            obj.put("limit", "15");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        NetConnectTools.getInstance().postData(url, map, null, obj.toString(),
                new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // A null result is ignored, while onFinished still tidies the footer.
                        if (result != null) {
                            parseData(result, true);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (getApplication() != null) {
                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        }
                    }

                    @Override
                    public void onFinished() {
                        afterLoadingData();
                    }
                });
    }


    /**
     * 加载数据结束
     */
    private void afterLoadingData() {
        // Called from each offline early return and every onFinished; it ends footer loading,
        // detaches the footer and asks DialogManager to cancel its dialog.
        listView.onFootLoadingComplete();
        listView.removeFooterView(footer);
        DialogManager.getInstance().cancelDialog();
    }

    @Override
    protected void findViewById() {
        tv_label= ((TextView) findViewById(R.id.tv_label));

        mInput = (EditText) findViewById(R.id.et_search);
        mDelete = (ImageView) findViewById(R.id.delete);
        mDelete.setOnClickListener(this);
        back = (LinearLayout) findViewById(R.id.back);
        sure = (Button) findViewById(R.id.sure);
        listView = (CustomListView) findViewById(R.id.listview);
        listView.state = 5;
        listView.changeHeadViewOfState();
        // One footer view is inflated and reused: addFoot attaches it and each finished load
        // removes it.
        footer = View.inflate(this, R.layout.footer, null);
        flContainer = (LinearLayout) findViewById(R.id.fl_container);
        nodata = (RelativeLayout) findViewById(R.id.nodata);
        ask = (Button) findViewById(R.id.ask);
    }

    @Override
    protected void initView() {

        listView.setOnAddFootListener(new CustomListView.OnAddFootListener() {

            public void addFoot() {
                // The footer is attached only while more pages may exist.
                if (canLoad) {
                    listView.addFooterView(footer);
                } else {
                    listView.onFootLoadingComplete();
                }
            }
        });


        listView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

            public void onFootLoading() {
                if (canLoad) {
                    // The current isHot is passed so paging continues from the same source as the
                    // first page.
                    getMoreDataFromServer(isHot);
                } else {
                    listView.onFootLoadingComplete();
                }
            }
        });
        // The input takes focus and the soft keyboard is requested as soon as the screen opens.
        mInput.setFocusable(true);
        mInput.setFocusableInTouchMode(true);
        mInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mInput, 0);


        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the input holds text.
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    mDelete.setVisibility(View.VISIBLE);
                } else {
                    mDelete.setVisibility(View.GONE);
                }

            }
        });

        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action follows the same path as the search button:
                // non-blank text, hot mode off, start reset, list cleared, then a search request.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(mInput.getText().toString()) && !mInput.getText().toString().trim().equals("")) {

                        nodata.setVisibility(View.INVISIBLE);
                        dataList.clear();

                        isHot = false;
                        start = 0;
                        if (dataList != null) {
                            dataList.clear();
                            getDataFromServer();
                        }

                    } else {
                        CommonTools.showToast(SearchQuestionActivity.this, "请输入搜索内容");
                    }
                }


                // Returning false leaves the editor action unconsumed.
                return false;
            }
        });
    }

    private void getHotData() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
        } else {
            CommonTools.showToast(this, R.string.useless_network);
            afterLoadingData();
            return;
        }


        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("Uid", uid);
        map.put("Accesstoken", token);
        JSONObject obj = new JSONObject();
        try {
            // Unlike the search requests, start is sent raw here; every caller has it at 0, so
            // this is always the first page.
            obj.put("start", start + "");
            obj.put("limit", "15");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/getHotQuery", map, null, obj.toString(),
                new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        if (result != null) {
                            // isMore false makes parseData replace the list rather than append.
                            parseData(result, false);
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (getApplication() != null) {
                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        }
                    }

                    @Override
                    public void onFinished() {
                        afterLoadingData();
                    }
                });
    }

    /**
     * 搜索出的结果，搜索热点解析
     *
     * @param result
     */
    private void parseData(String result, boolean isMore) {
        Gson gson = new Gson();
        NewSearchData data = gson.fromJson(result, NewSearchData.class);
        // Three cases: an empty first page hides the list container and shows the no-data panel
        // without touching dataList; a non-empty first page replaces the list; a later page
        // appends.
        if (data != null && data.getData().size() == 0 && !isMore) {
            flContainer.setVisibility(View.INVISIBLE);
            nodata.setVisibility(View.VISIBLE);

        } else if (!isMore) {
            if (data != null) {
                length = data.getData().size();
                dataList.clear();
                dataList.addAll(0, data.getData());
                adapter.notifyDataSetChanged();
                // A page shorter than the limit is treated as the last: with 9 items canLoad
                // becomes false and the footer is removed.
                if (length < 15) {
                    canLoad = false;
                    listView.removeFooterView(footer);
                    listView.onFootLoadingComplete();
                }
                flContainer.setVisibility(View.VISIBLE);

            }
        } else {
            if (data != null) {
                ArrayList<NewSearchData.SearchBean> ques = data.getData();

                // Any non-empty later page re-enables paging, even if shorter than 15; an empty or
                // missing page stops it.
                if (ques != null && !ques.isEmpty()) {
                    length = ques.size();
                    dataList.addAll(ques);
                    adapter.notifyDataSetChanged();


                    canLoad = true;
                } else {
                    canLoad = false;
                }
            } else {
                // This toast appears only when a later page's response parses to null.
                CommonTools.showToast(this, "没有数据了");
                canLoad = false;
            }

            // The footer is detached after every later page; addFoot attaches it again on the next
            // scroll to the end.
            listView.removeFooterView(footer);
            listView.onFootLoadingComplete();

        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs the registration in initData.
        unregisterReceiver(receiver1);
        AppManager.getInstance().killActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.delete:
                mInput.setText("");
                break;

            case R.id.sure:

                // Empty or whitespace-only text is rejected with a toast instead of a request.
                if (!TextUtils.isEmpty(mInput.getText().toString()) && !mInput.getText().toString().trim().equals("")) {


                    dataList.clear();
                    isHot = false;
                    start = 0;
                    DialogManager.getInstance().createLoadingDialog(this, "正在搜索中...");
                    nodata.setVisibility(View.INVISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden using the window token of the view that currently has
                    // focus.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (dataList != null) {
                        dataList.clear();
                    }
                    getDataFromServer();

                } else {
                    CommonTools.showToast(SearchQuestionActivity.this, "请输入搜索内容");
                }

                break;

            case R.id.ask:
                // The ask screen replaces this one, so going back does not return here.
                startActivity(new Intent(this, AnswerActivity.class));
                finish();
                break;
        }
    }
/**
 * Row of the last question opened through myClick, read in onActivityResult to find which row to
 * update; defaults to 0.
 */
int currentClickPosition;
    /**
     * Callback the adapter makes through setListener; the question travels as a Serializable extra
     * named "question" under request code 100.
     */
    @Override
    public void myClick(NewRewardAnswerData.QuetionDataBean.QuestionBean questionBean,int position) {
        // 启动问题详情界面
        Intent i = new Intent(this, DetailQuestionActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("question", questionBean);
        currentClickPosition = position;
        i.putExtras(b);
        startActivityForResult(i,100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result whose request and result codes are both 100 is applied; its "totalnumber"
        // extra becomes that row's comment count, and positions outside the current list are
        // ignored.
        if (resultCode == 100 && requestCode == 100) {
            String totalNumber = data.getStringExtra("totalnumber");
            if (currentClickPosition > -1 && currentClickPosition < dataList.size()) {
                dataList.get(currentClickPosition).setTotleCommentNum(totalNumber);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Receiver registered in initData for the item-deletion action and unregistered in onDestroy.
     */
    public class InnerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }


}
