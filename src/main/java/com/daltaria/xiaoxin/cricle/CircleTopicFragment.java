/*
 * Shows one circle's topics as a list that refreshes on pull and pages on scroll, and lets the
 * user follow the circle or open and create topics. getHotCircleList posts a request, and its
 * callback passes the parsed page to mHandler, which replaces the list for flags "-1" and "1" or
 * appends for flag "0". Paging state lives in itemcount and endTime: a page of at least 10 enables
 * the footer, and the last item's updateTime is the cursor for the next page. MyBroadcast patches
 * like, share and reply counts sent back by the topic detail screen.
 */
package com.daltaria.xiaoxin.cricle;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mHandler, uid, token and isVisible are not declared here, so they come from
 * LazyLoadBaseFragment; mHandler must be set before any load, because each success callback of
 * getHotCircleList posts to it.
 */
public class CircleTopicFragment extends LazyLoadBaseFragment implements View.OnClickListener {
    private View mainView;
    /**
     * Set once the views exist; lazyLoad refuses to load before this, so a visibility change that
     * arrives before onCreateView cannot touch null views.
     */
    private boolean isPrepared = false;
    /**
     * Limits lazyLoad to a single initial load; later reloads come only from pull-to-refresh or a
     * returned topic creation.
     */
    private boolean mHasLoadedOnce = false;
    private ArrayList<CircleAndTopicModel> datalist;
    private ArrayList<CircleAndTopicModel> nextdatalist;
    private CustomListView customListView;
    private TextView no_data;
    private CircleTopicListviewAdapter adapter;
    private View footer;
    private RelativeLayout create_topic_layout;
    private CircleAndTopicModel datamodel;
    private int position;
    private String broadcastStr;
    private Button dialog_button_cancle, dialog_button_submit;
    private Dialog dialogtext;
    private TextView dialog_text_comment;
    private final String mPageName = "CircleTopicFragment";

    /**
     * Size of the last page received, or 0 when a load returned nothing. The footer listeners read
     * 10 or more as "more may follow", so a page of 7 sets 7 and stops further paging.
     */
    private int itemcount = 10;
    /**
     * updateTime of the first and last items after each load; endTime is passed as the cursor when
     * the next page is requested.
     */
    private String starTime;
    private String endTime;
    /**
     * Becomes true after the first request, so the loading dialog is shown only once;
     * pull-to-refresh also sets it before calling, so a refresh never shows the dialog.
     */
    private boolean first = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(getActivity());
        // The circle model, its index in the caller's list and the caller's broadcast action all
        // come from the host activity's intent; initView dereferences datamodel without a check,
        // so the intent must carry it.
        datamodel = (CircleAndTopicModel) getActivity().getIntent().getSerializableExtra("datamodel");
        position = getActivity().getIntent().getIntExtra("position", -1);
        broadcastStr = getActivity().getIntent().getStringExtra("broadcastStr");
        // Created in onCreate, so it is bound to the main looper and the network callbacks reach
        // the views by posting a Message; what 1 means a replacing load and what 0 an appended
        // page.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Refresh result: a non-empty page replaces the whole list, so after a refresh
                    // that returns 12 topics datalist holds exactly those 12 and itemcount is 12.
                    case 1:
                        nextdatalist = (ArrayList<CircleAndTopicModel>) msg.obj;
                        DialogManager.getInstance().cancelDialog();
                        if (nextdatalist != null && nextdatalist.size() > 0) {
                            itemcount = nextdatalist.size();
                            customListView.onRefreshComplete();
                            datalist.clear();
                            datalist.addAll(nextdatalist);

                            adapter.notifyDataSetChanged();
                        } else
                            itemcount = 0;
                        // Called again outside the branch so the refresh header also closes on an
                        // empty result.
                        customListView.onRefreshComplete();
                        // The empty state follows datalist rather than the page just received, so
                        // an empty refresh after earlier data keeps showing the old topics with
                        // itemcount 0.
                        if (datalist != null && datalist.size() > 0) {
                            no_data.setVisibility(View.GONE);
                            starTime = datalist.get(0).updateTime;
                            endTime = datalist.get(datalist.size() - 1).updateTime;

                        } else {
                            no_data.setVisibility(View.VISIBLE);
                            CommonTools.showToast(getActivity(), "该圈子还没有发表任何话题哦，赶快点击右下角的“创建”按钮创建话题吧!");
                        }
                        break;
                    // Next-page result: items are appended after the existing ones and the footer
                    // is removed; a page of 10 keeps itemcount at 10, so the next scroll to the
                    // bottom asks for another page with the new endTime.
                    case 0:
                        nextdatalist = (ArrayList<CircleAndTopicModel>) msg.obj;
                        if(DialogManager.getInstance() != null){
                            DialogManager.getInstance().cancelDialog();
                        }
                        if (nextdatalist != null && nextdatalist.size() > 0) {
                            itemcount = nextdatalist.size();

                            customListView.onFootLoadingComplete();
                            customListView.removeFooterView(footer);
                            datalist.addAll(nextdatalist);
                            itemcount = nextdatalist.size();
                            adapter.notifyDataSetChanged();

                        } else
                            itemcount = 0;
                        // endTime moves to the updateTime of the last appended item, which becomes
                        // the cursor for the following page.
                        if (datalist != null && datalist.size() > 0) {
                            no_data.setVisibility(View.GONE);
                            starTime = datalist.get(0).updateTime;
                            endTime = datalist.get(datalist.size() - 1).updateTime;
                        } else {
                            no_data.setVisibility(View.VISIBLE);
                            CommonTools.showToast(getActivity(), "该圈子还没有发表任何话题哦，赶快点击右下角的“创建”按钮创建话题吧!");
                        }
                        // Closing and removing the footer again here makes it disappear when the
                        // appended page was empty too.
                        customListView.onFootLoadingComplete();
                        customListView.removeFooterView(footer);
                        break;
                }
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached so the list, adapter and receiver are set up only once; on
        // later calls it is only detached from its previous parent, because a View can have just
        // one parent.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.circle_topic_fragment, null);
            findViewById();
            initView();
            isPrepared = true;
            // Called here because isPrepared has just become true; if the fragment is not visible
            // yet, lazyLoad returns without loading.
            lazyLoad();
        } else {
            ViewGroup group = (ViewGroup) mainView.getParent();
            if (group != null) {
                group.removeView(mainView);
            }

        }
        return mainView;
    }

    private void findViewById() {
        create_topic_layout = (RelativeLayout) findViewByHeaderId(R.id.create_topic_layout);
        create_topic_layout.setOnClickListener(this);
        customListView = (CustomListView) findViewByHeaderId(R.id.listview_topic);
        no_data = (TextView) findViewByHeaderId(R.id.no_data);

    }

    public View findViewByHeaderId(int id) {
        return mainView.findViewById(id);
    }

    /**
     * datalist is created before the adapter receives it; the handler and the receiver later
     * change datalist in place and then call notifyDataSetChanged.
     */
    private void initView() {
        datalist = new ArrayList<>();
        adapter = new CircleTopicListviewAdapter(datalist, getActivity(), datamodel.isCreate);
        adapter.setInterfaceOnItemClickListener(new CircleTopicListviewAdapter.OnInterfaceItemClickListener() {

            @Override
            public void itemClickListener(int topicPosition) {
                // Passes this fragment's own receiver action as broadcastStrtopic so the detail
                // screen can report like, share and reply changes back to MyBroadcast, and
                // forwards the caller's broadcastStr and position as well.
                Intent intent = new Intent(getActivity(), CricleTopicInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) datalist.get(topicPosition));
                bundle.putSerializable("datamodel", datamodel);
                intent.putExtra("groupisCrate", datamodel.isCreate);
                intent.putExtra("position", topicPosition);
                intent.putExtra("groupPosition", position);
                intent.putExtra("broadcastStr", broadcastStr);
                intent.putExtra("broadcastStrtopic", "com.csbjstx.service.circletopic");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);

            }
        });
        customListView.setAdapter(adapter);
        setListener();

        // The receiver is registered with the host activity only while the field is null, so it is
        // never registered twice; onDestroy unregisters it and resets the field.
        IntentFilter filter = new IntentFilter("com.csbjstx.service.circletopic");
        if (receiver == null) {
            receiver = new MyBroadcast();
            getActivity().registerReceiver(receiver, filter);
        }
    }

    private void setListener() {

        customListView.setOnRefreshListner(new CustomListView.OnRefreshListner() {

            @Override
            public void onRefresh() {
                // A refresh is requested only when the list is scrolled to its top; otherwise the
                // refresh indicator is closed at once.
                if (customListView.getFirstVisiblePosition() == 0) {
                    first = true;
                    getHotCircleList("-1", null, null);
                } else
                    customListView.onRefreshComplete();
            }
        });

        // One footer view is inflated and reused, added and removed around each page load rather
        // than recreated.
        footer = View.inflate(getActivity(), R.layout.footer, null);
        customListView.setOnAddFootListener(new CustomListView.OnAddFootListener() {

            @Override
            public void addFoot() {
                // The footer appears only when the previous page was full (10 or more items), so a
                // short last page ends paging.
                if (itemcount >= 10)
                    customListView.addFooterView(footer);
            }
        });
        customListView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

            @Override
            public void onFootLoading() {
                // Requests the page after endTime; with fewer than 10 items last time there is
                // nothing more to fetch, so loading is just closed.
                if (itemcount >= 10)
                    getHotCircleList("0", null, endTime);
                else
                    customListView.onFootLoadingComplete();
            }
        });

    }

    @Override
    protected void lazyLoad() {
        // Loads only when the views exist, the fragment is visible and no initial load has
        // happened; becoming visible a second time does nothing.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        getHotCircleList("-1", null, null);
        mHasLoadedOnce = true;
    }

    @Override
    public void stateUpdate() {
    }

    /**
     * Handles both the follow-prompt dialog buttons and the create-topic button; the dialog
     * buttons exist only after showTypeDialog has run.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancle:
                dialogtext.dismiss();
                break;
            case R.id.dialog_button_submit:
                dialogtext.dismiss();
                addCircle("1");
                break;
            case R.id.create_topic_layout:
                // When datamodel.isCreate is false, the user is first asked to follow the circle;
                // once addCircle succeeds it becomes true and the button opens the topic editor.
                if (!datamodel.isCreate)
                    showTypeDialog();
                else {
                    Intent intent = new Intent(getActivity(), CircleCreateTopicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("datamodel", datamodel);
                    intent.putExtras(bundle);
                    // onActivityResult checks for result code 31, not this request code.
                    startActivityForResult(intent, 31);
                }
                break;
        }
    }

    /**
     * 获取热门话题
     */
    private void getHotCircleList(final String flag, String startTime,
                                  String endTime) {
        // Flag "-1" or "1" requests a fresh first page and "0" the page after endTime; every
        // caller here passes null for startTime.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                // Only the fragment's first request shows the loading dialog.
                if(!first){
                    DialogManager.getInstance().createLoadingDialog(getActivity(),"正在加载中...").show();
                }
                first = true;
                String url = Global.UrlApi + "api/v2/topics/"+datamodel.id;
                JSONObject obj = new JSONObject();
                obj.put("flag", flag);
                // JSONObject.put removes the key when the value is null, so a first-page request
                // carries only the flag.
                obj.put("startTime", startTime);
                obj.put("endTime", endTime);
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Source", "102");
                // The inherited uid and token are sent as request headers along with a fixed
                // Source value.
                header.put("Uid", uid);
                header.put("AccessToken", token);
                NetConnectTools.getInstance().postData(url, header, null,
                        obj.toString(), new NetConnectTools.CallBackListen() {

                            @Override
                            public void onSuccess(String result) {
                                // The parsed list travels through mHandler so that list and view
                                // updates run on the thread that created the Handler.
                                Message msg = mHandler.obtainMessage();
                                // Maps the request flag to the handler case: "0" appends (what 0),
                                // while "-1" and "1" replace (what 1).
                                if (flag.equals("0"))
                                    msg.what = 0;
                                else if (flag.equals("1") || flag.equals("-1"))
                                    msg.what = 1;
                                msg.obj = JsonUtil
                                        .getCircleAndTopicModelList(result);
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.outputError(ex);
                                DialogManager.getInstance().cancelDialog();
                                // On failure, the indicator that matches the request type is
                                // closed and a failure toast is shown; datalist and itemcount keep
                                // their previous values.
                                if (flag.equals("1") || flag.equals("-1")) {
                                    customListView.onRefreshComplete();
                                } else {
                                    customListView.onFootLoadingComplete();
                                    customListView.removeFooterView(footer);
                                }
                                CommonTools.showToast(getActivity(), R.string.fail_to_request);
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
            } catch (JSONException e) {
                // A JSON error closes the loading dialog and sends no request.
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        } else {
            // With no network, the UI state is closed for the request type: flag "0" clears the
            // page footer and flags "1" and "-1" end the refresh.
            if (flag.equals("0")) {
                customListView.onFootLoadingComplete();
                customListView.removeFooterView(footer);
            } else if (flag.equals("1") || flag.equals("-1")) {
                customListView.onRefreshComplete();
            }
            CommonTools.showToast(getActivity(), "网络连接不可用!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor signals success with result code 31 and the extra isno equal to "is"; the
        // list then scrolls to position 1 and reloads the first page.
        if (resultCode == 31) {
            String isno = data.getStringExtra("isno");
            if (isno != null && isno.equals("is")) {
                customListView.setSelection(1);
                getHotCircleList("-1", null, null);
            }

        }
    }

    /**
     * Builds a new dialog on each call and stores its buttons in fields with this fragment as
     * their click listener, so onClick can dismiss the dialog or call addCircle("1").
     */
    private void showTypeDialog() {
        View textviews = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cricle_attention, null);
        dialog_button_cancle = ((Button) textviews.findViewById(R.id.dialog_button_cancle));
        dialog_button_submit = ((Button) textviews.findViewById(R.id.dialog_button_submit));
        dialog_text_comment = ((TextView) textviews.findViewById(R.id.dialog_text_comment));
        dialog_text_comment.setText("亲，关注该圈子后才能话题");
        dialog_button_submit.setOnClickListener(this);
        dialog_button_cancle.setOnClickListener(this);
        dialogtext = new Dialog(getActivity(), R.style.textDialogStyle);
        dialogtext.setContentView(textviews);
        dialogtext.setCanceledOnTouchOutside(true);
        dialogtext.show();
    }

    /**
     * Posts the circle id with the given flag; onClick passes "1" when the user confirms
     * following.
     */
    private void addCircle(final String flag) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                String url = Global.UrlApi + "api/v2/groups/attent";
                JSONObject obj = new JSONObject();
                obj.put("groupID", datamodel.id);
                obj.put("flag", flag);
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Source", "102");
                header.put("AccessToken", token);
                header.put("Uid", uid);
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // Marks the circle as followed so the create button opens the editor next
                        // time, then broadcasts on the caller's action with the circle's list
                        // position so the caller can update that entry.
                        datamodel.isCreate = true;
                        Intent intent = new Intent(broadcastStr);
                        intent.putExtra("position", position);
                        getActivity().sendBroadcast(intent);
                        LoginCircle loginCircle = new LoginCircle();
                        loginCircle.groupID = datamodel.id;
                        loginCircle.groupName = datamodel.groupName;
                        loginCircle.groupArea = datamodel.groupArea;
                        loginCircle.groupKey = datamodel.groupKey;
                        loginCircle.groupDesc = datamodel.groupDesc;
                        loginCircle.groupPic = datamodel.groupPic;
                        loginCircle.createTime = datamodel.createTime;
                        loginCircle.creator = datamodel.creator;
                        loginCircle.cretorName = datamodel.creator;
                        loginCircle.groupFlag = datamodel.groupFlag;
                        loginCircle.groupNum = datamodel.groupNum;
                        CommonTools.showToast(getActivity(), "关注成功!");
                        // Raises the stored follow count by one, so 3 becomes 4.
                        int attentcircle = UserPreference.getInstance(getActivity()).getAttentCircle();
                        UserPreference.getInstance(getActivity()).storeAttentCircle(attentcircle+1);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Specific server errors are recognised by substrings of the exception
                        // text, each with its own toast; any other error shows no message.
                        if (ex.toString().contains("apis.groups.groupsLimit")) {
                            CommonTools.showToast(getActivity(), "你创建的圈子数已达上限!");
                        } else if (ex.toString().contains("apis.groups.groupsAttentLimit")) {
                            CommonTools.showToast(getActivity(), "你关注的圈子数已达上限!");
                        } else if (ex.toString().contains(
                                "apis.groups.groupsAttentNumberLimit")) {
                            CommonTools.showToast(getActivity(), "此圈子人数已满!");
                        }
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(getActivity(), "网络连接不可用!");
        }
    }

    MyBroadcast receiver;

    /**
     * Guards the receiver's list writes: it rejects the -1 default used for missing extras and any
     * index past the current list.
     */
    private boolean isListIndex(int index) {
        return datalist != null && index >= 0 && index < datalist.size();
    }

    /**
     * Reacts only to the action this fragment registered; every extra is optional and falls back
     * to -1, false or null.
     */
    public class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.csbjstx.service.circletopic")) {
                int position = intent.getIntExtra("position", -1);
                int share_position = intent.getIntExtra("shareposition", -1);
                int topicposition = intent.getIntExtra("topicposition", -1);
                boolean addcomment = intent.getBooleanExtra("addcomment", false);
                String isLove = intent.getStringExtra("isLove");
                // A non-empty isLove string replaces the stored value for the topic at position.
                if (isListIndex(position) && isLove != null && !isLove.equals("")) {
                    datalist.get(position).isLove = isLove;
                }
                // Any topicposition other than -1, even one outside the current list, marks the
                // circle as followed.
                if (topicposition != -1) {
                    datamodel.isCreate = true;
                }
                if (isListIndex(share_position)) {
                    // Counts are stored as strings, so the value is parsed, incremented and turned
                    // back into text, so "4" becomes "5"; a count that is not numeric makes
                    // Integer.parseInt throw NumberFormatException.
                    datalist.get(share_position).shareNum = (Integer.parseInt(datalist.get(share_position).shareNum) + 1) + "";
                    adapter.notifyDataSetChanged();
                }
                // A reply count rises only when addcomment is true and topicposition is a valid
                // index.
                if (addcomment && isListIndex(topicposition)) {
                    datalist.get(topicposition).responseNum = (Integer.parseInt(datalist.get(topicposition).responseNum) + 1) + "";
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity used for registration and clears the field, so a
        // second onDestroy does nothing.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onResume() {
        // Page start and end are reported under the fixed mPageName in onResume and onPause, so
        // each visible period is timed as one page view.
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }
}
