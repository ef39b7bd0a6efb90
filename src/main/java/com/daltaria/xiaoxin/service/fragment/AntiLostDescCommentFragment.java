/*
 * Shows the comment clues for one missing-child record and posts new ones, taking the record from
 * the hosting AntiLostDescActivity's lostinfo. getCommentData posts a paged query, and its
 * callbacks hand results to hanler, whose handleMessage updates listdata on the UI side.
 * statuscode tells the handler whether a page came from the first load, a pull-down refresh or a
 * footer load, and so whether it is put at the front or the end. indexmax and indexmin hold item
 * codes that serve as paging cursors for newer and older pages. The input box switches between the
 * soft keyboard and an emoji panel, with fanceflag, the panel and its divider line kept in step by
 * the touch, click and post-success handlers.
 */
package com.daltaria.xiaoxin.service.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.model.Clue;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.AntiLostCommentAdapter;
import com.daltaria.xiaoxin.service.adapter.EmojiGridViewAdapter;
import com.daltaria.xiaoxin.service.main.AntiLostDescActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.MsgDelete;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.daltaria.xiaoxin.view.ExpressionView.ExpressionView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily loaded fragment that also acts as click listener for the face button, send button and
 * input box, and as item listener for emoji grid taps.
 */
public class AntiLostDescCommentFragment extends LazyLoadBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Receives results on the UI thread: what 0 carries a page of clues, 1 a single clue to put on
     * top, 2 a failed request.
     */
    private MyHandler hanler;

    private View v;

    private CustomListView list;
    private AntiLostCommentAdapter adapter;
    /**
     * The list handed to the adapter in initView; the handler only adds to this same object and
     * never reassigns it, so notifyDataSetChanged reflects the additions.
     */
    private ArrayList<Clue> listdata = new ArrayList<Clue>();
    /**
     * Holds the last page delivered to the handler in message 0.
     */
    private ArrayList<Clue> updatelistdata = new ArrayList<Clue>();
    private Clue cluedate;
    private ExpressionView emoji_relative;
    private Button send;
    private EditText content;
    private String[] smileyTexts = null;
    int[] imageIds = new int[92];
    private String[] sarray = new String[]{};
    private ImageButton cricle_face_btn;
    /**
     * True while the emoji panel is shown in place of the keyboard; the face button background
     * follows it.
     */
    private boolean fanceflag = false;
    private ArrayMap<String, Integer> map;
    private View fance_layout_line;
    private int statuscode = 2;// 0为下拉加载1为上拉加载2为初始加载
    /**
     * Set to true once a footer load returns fewer than 10 clues or none, after which the footer
     * is no longer added and footer loading stops without a request.
     */
    private boolean flag = false;
    private View bar;
    private View footer;
    private View nodata_layout;
    /**
     * Code of the last item, sent with flag "0" to fetch older clues; empty for the first request.
     */
    private String indexmin = "";
    /**
     * Code of the first item, sent with flag "1" to fetch clues newer than those shown.
     */
    private String indexmax = "";
    private String uid = "";
    private String token = "";

    /**
     * isPrepared becomes true once the view is built; mHasLoadedOnce keeps lazyLoad from fetching
     * the first page twice.
     */
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    @Override
    protected void lazyLoad() {
        // Fetches only when the view exists, the fragment is visible and no first load has gone
        // out yet.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        getCommentData("-1", indexmin);
        // Marked as loaded only when the network was up; offline, getCommentData just shows a
        // toast, so leaving this false lets a later lazyLoad call try again.
        mHasLoadedOnce = NetworkUtils.isNetworkAvailable(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is built with the activity, and the activity field it checks below is set
        // from that.
        hanler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);

                // Drops results that arrive after the activity has gone or is finishing, when the
                // views are no longer on screen.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                switch (msg.what) {

                    case 0:
                        // Unchecked cast of what JsonUtil.getLostClue returned; if it is null,
                        // neither branch below runs but the spinner and empty view are still
                        // updated.
                        updatelistdata = (ArrayList<Clue>) msg.obj;
                        if (updatelistdata != null && updatelistdata.size() > 0) {
                            // First load: the page goes to the front and both cursors are set,
                            // e.g. codes 50 down to 41 give indexmax 50 and indexmin 41.
                            if (statuscode == 2) {
                                listdata.addAll(0, updatelistdata);
                                adapter.notifyDataSetChanged();
                                indexmax = listdata.get(0).code;
                                indexmin = listdata.get(listdata.size() - 1).code;
                            } else if (statuscode == 0) {
                                listdata.addAll(0, updatelistdata);
                                indexmax = listdata.get(0).code;
                                list.setAdapter(adapter);
                            } else if (statuscode == 1) {
                                listdata.addAll(updatelistdata);
                                adapter.notifyDataSetChanged();
                                indexmin = listdata.get(listdata.size() - 1).code;

                            }
                            // A short page ends paging, e.g. 7 clues from a footer load set flag
                            // so no further older pages are asked for.
                            if (updatelistdata.size() < 10 && statuscode == 1) {
                                flag = true;
                            }

                        } else if (updatelistdata != null && updatelistdata.size() == 0) {
                            if (statuscode == 1) {
                                flag = true;
                            }

                        }

                        // Closes whichever loading indicator matches the request that produced
                        // this page.
                        if (statuscode == 0) {
                            list.onRefreshComplete();
                        } else if (statuscode == 1) {

                            list.onFootLoadingComplete();
                            list.removeFooterView(footer);
                        }
                        bar.setVisibility(View.GONE);
                        // The empty view shows only when nothing at all has been loaded.
                        if (listdata.size() > 0) {
                            nodata_layout.setVisibility(View.GONE);
                        } else {
                            nodata_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        // A single clue goes to the top of the list, as the newest.
                        cluedate = (Clue) msg.obj;
                        if (cluedate != null) {
                            listdata.add(0, cluedate);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        // On failure both the refresh header and any footer loading are closed,
                        // because statuscode is not consulted here.
                        list.onRefreshComplete();
                        if (list.isFootLoading) {
                            list.removeFooterView(footer);
                            list.onFootLoadingComplete();
                        }
                        bar.setVisibility(View.GONE);
                        CommonTools.showToast(getActivity(), R.string.fail_to_request);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers the host activity with AppManager each time the view is requested.
        AppManager.getInstance().addActivity(getActivity());
        uid = UserPreference.getInstance(getActivity()).getUid();
        token = UserPreference.getInstance(getActivity()).getToken();
        // The view is inflated once and reused; isPrepared is set before lazyLoad so its guard can
        // pass on this first call.
        if (v == null) {
            v = inflater.inflate(R.layout.antilostdesc_comment, container, false);
            findViewById(v);
            initView();
            isPrepared = true;
            lazyLoad();
        }

        // A reused view may still be attached to its old container, and Android refuses to add a
        // view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    private void findViewById(View v) {
        list = (CustomListView) v.findViewById(R.id.lv_comment);
        send = (Button) v.findViewById(R.id.btn_send);
        content = (EditText) v.findViewById(R.id.et_content);
        bar = v.findViewById(R.id.bar);
        nodata_layout = v.findViewById(R.id.nodata_layout);
        emoji_relative = (ExpressionView) v.findViewById(R.id.emoji_relative);
        // Binds the emoji panel to the input box, passing 200, the same value onItemClick uses as
        // its length limit.
        emoji_relative.initEmojiView(getActivity(), content, 200);
        // The send button is enabled as soon as the text has one character, even a space; onClick
        // then rejects text that is empty after trimming.
        content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (content.getText().toString().length() >= 1) {
                        send.setEnabled(true);
                        send.setBackgroundResource(R.mipmap.send_down);
                    } else {
                        send.setBackgroundResource(R.mipmap.send_up);
                        send.setEnabled(false);
                    }

                } catch (Exception e) {
                }

            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Touching the input while the emoji panel is open closes the panel, restores the face
        // icon and brings the keyboard back; returning false lets the EditText still place the
        // cursor.
        content.setOnTouchListener(new android.view.View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (emoji_relative.getVisibility() != View.GONE
                            || fance_layout_line.getVisibility() != View.GONE
                            || fanceflag == true) {
                        emoji_relative.setVisibility(View.GONE);
                        fance_layout_line.setVisibility(View.GONE);
                        fanceflag = false;
                        cricle_face_btn
                                .setBackgroundResource(R.mipmap.fance_backfround);
                        CommonTools.showInput(content);
                    }

                }

                return false;
            }
        });

        // These two views are looked up after the touch listener that uses them is set, which
        // works because the listener reads the fields only when a touch happens.
        cricle_face_btn = (ImageButton) v.findViewById(R.id.cricle_face_btn);
        cricle_face_btn.setOnClickListener(this);
        send.setOnClickListener(this);
        content.setOnClickListener(this);
        fance_layout_line = v.findViewById(R.id.fance_layout_line);
    }

    private void initView() {
        smileyTexts = getResources().getStringArray(R.array.default_smiley_texts);
        adapter = new AntiLostCommentAdapter(getActivity(), listdata);
        // Any touch on the list hides the keyboard and the emoji panel; returning false keeps
        // scrolling and pull-down refresh working.
        list.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {

                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(content.getWindowToken(), 0); // 强制隐藏键盘
                    if (emoji_relative != null) {
                        emoji_relative.setVisibility(View.GONE);
                        fance_layout_line.setVisibility(View.GONE);
                        fanceflag = false;
                        cricle_face_btn
                                .setBackgroundResource(R.mipmap.fance_backfround);
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
        list.setAdapter(adapter);
        // setListener inflates the footer view that the handler and footer loading later add and
        // remove.
        setListener();
    }

    /**
     * Handles taps on the emoji grid: the last cell deletes through MsgDelete, any other cell
     * inserts that emoji's text.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Adapter itemAdapter = parent.getAdapter();
        if (itemAdapter instanceof EmojiGridViewAdapter) {
            EmojiGridViewAdapter adapter = (EmojiGridViewAdapter) itemAdapter;
            if (adapter.getCount() - 1 == position) {
                MsgDelete delete = MsgDelete.getInstance(getActivity());
                delete.delete(content, true);
            } else {
                String name = adapter.getItem(position);

                // An emoji is added only if the result stays within 200 characters, e.g. 195
                // characters plus a 6-character name gives 201 and the tap is ignored.
                if (content.getText().toString().length() + name.length() <= 200) {
                    // Inserts at the cursor and moves the cursor past the insert, e.g. cursor 2
                    // and a 3-character name leave it at 5.
                    int index = content.getSelectionStart();

                    StringBuilder sb = new StringBuilder(content.getText().toString());
                    sb.insert(index, name);
                    content.setText(sb.toString());
                    content.setSelection(index + name.length());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cricle_face_btn:
                try {
                    // Switches from keyboard to emoji panel, or back from panel to keyboard,
                    // changing fanceflag and the face icon to match.
                    if (fanceflag == false) {
                        cricle_face_btn
                                .setBackgroundResource(R.mipmap.pencile_up);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(content.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        fanceflag = true;
                        emoji_relative.setVisibility(View.VISIBLE);
                        fance_layout_line.setVisibility(View.VISIBLE);
                    } else {
                        cricle_face_btn
                                .setBackgroundResource(R.mipmap.fance_backfround);
                        fanceflag = false;
                        emoji_relative.setVisibility(View.GONE);
                        fance_layout_line.setVisibility(View.GONE);
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Toggles the soft keyboard back on after the panel is hidden.
                        inputMethodManager.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);

                    }
                } catch (Exception e) {
                }

                break;
            case R.id.et_content:
                // Tapping the input closes the emoji panel; the touch listener above has already
                // shown the keyboard if the panel was open.
                fanceflag = false;
                cricle_face_btn
                        .setBackgroundResource(R.mipmap.fance_backfround);
                emoji_relative.setVisibility(View.GONE);
                fance_layout_line.setVisibility(View.GONE);
                break;
            case R.id.btn_send:
                // The text is trimmed, so only whitespace counts as empty and leads to the prompt
                // toast.
                String con = content.getText().toString().trim();
                if (con != null && !"".equals(con)) {
                    // The loading dialog opened here is cancelled by postSubmitComment on success,
                    // on error and when there is no network.
                    DialogManager.getInstance().createLoadingDialog(getActivity(), "正在发布中...").show();
                    postSubmitComment();
                } else {
                    CommonTools.showToast(getActivity(), "请输入评论内容!");
                }
                break;
            default:
                break;
        }
    }

    public void setListener() {

        list.setOnRefreshListner(new CustomListView.OnRefreshListner() {

            @Override
            public void onRefresh() {
                // Pull-down refresh asks for clues newer than the first one shown.
                statuscode = 0;
                getCommentData("1", indexmax);
            }
        });

        footer = View.inflate(getActivity(), R.layout.footer, null);

        list.setOnAddFootListener(new CustomListView.OnAddFootListener() {

            @Override
            public void addFoot() {
                // The footer is added only while more older pages may exist.
                if (flag == false) {
                    list.addFooterView(footer);
                } else {
                    list.onFootLoadingComplete();
                }

            }
        });

        list.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

            @Override
            public void onFootLoading() {
                // statuscode is set before the request so the handler appends the result at the
                // end.
                statuscode = 1;

                if (flag == false) {
                    getCommentData("0", indexmin);
                } else {
                    list.onFootLoadingComplete();
                    try {
                        list.removeFooterView(footer);
                    } catch (Exception e) {
                    }
                }
            }
        });

    }

    /***
     * 获取评论数据
     *
     * @param flagstr(0为往后,1为往前)
     */
    private void getCommentData(String flagstr, String index) {
        // When offline, no message is sent, so the loading indicators are reset here instead of in
        // the handler.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("flag", flagstr);
                obj.put("index", index);
                obj.put("userId", uid);
                obj.put("type", "3");
                obj.put("me", "0");
                // pid comes from the host activity's record, so this fragment works only inside
                // AntiLostDescActivity; any other host makes the cast throw ClassCastException.
                obj.put("pid", ((AntiLostDescActivity) getActivity()).lostinfo.id);
                obj.put("provinceId", "");
                obj.put("cityId", "");
                obj.put("areaId", "");
                String url = Global.UrlApi + "api/v2/users/" + uid + "/searchMissingSafe";
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", uid);
                // The user id and access token go as request headers as well as in the path.
                map.put("AccessToken", token);
                // The callbacks touch no views; they pass the parsed page, or a failure, to
                // hanler, and handleMessage applies it.
                NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        Message msg = hanler.obtainMessage();
                        msg.obj = JsonUtil.getLostClue(result);
                        msg.what = 0;
                        hanler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        // Any request error becomes message 2, which closes the indicators and
                        // shows a failure toast.
                        hanler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                CommonTools.showToast(getActivity(), R.string.useless_network);
            } catch (Exception e) {
            }
            // Offline: closes the refresh header, the footer if it is loading, and the first-load
            // spinner.
            list.onRefreshComplete();
            if (list.isFootLoading) {
                list.removeFooterView(footer);
                list.onFootLoadingComplete();
            }
            bar.setVisibility(View.GONE);

        }

    }

    /**
     * 提交评论到服务器
     */
    private void postSubmitComment() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                // Posts the new comment, with its own text and the record's details, to the
                // missingSafe endpoint.
                String url = Global.UrlApi + "api/v2/users/" + uid + "/missingSafe";
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", uid);
                map.put("AccessToken", token);
                JSONObject obj = new JSONObject();
                obj.put("childName", ((AntiLostDescActivity) getActivity()).lostinfo.childName);
                obj.put("missingTime", ((AntiLostDescActivity) getActivity()).lostinfo.missingTime);
                obj.put("childAge", ((AntiLostDescActivity) getActivity()).lostinfo.childAge);
                obj.put("childSex", ((AntiLostDescActivity) getActivity()).lostinfo.childSex);
                // parentId is the record id that getCommentData sends as pid, which links the
                // comment to this record's list.
                obj.put("parentId", ((AntiLostDescActivity) getActivity()).lostinfo.id);
                obj.put("type", "3");
                obj.put("content", content.getText().toString().trim());
                obj.put("address", ((AntiLostDescActivity) getActivity()).lostinfo.address);
                obj.put("pic", "");
                obj.put("phone", ((AntiLostDescActivity) getActivity()).lostinfo.phone);
                obj.put("contacts", ((AntiLostDescActivity) getActivity()).lostinfo.contacts);
                obj.put("provinceId", "");
                obj.put("cityId", "");
                obj.put("areaId", "");
                NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        // The dialog is cancelled first, so it goes away even if the fragment has
                        // already been detached.
                        if (getActivity() == null) {
                            return;
                        }
                        CommonTools.showToast(getActivity(), "评论成功");
                        InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm2.hideSoftInputFromWindow(content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        content.setText("");
                        // After posting, fetches clues newer than indexmax as a refresh, so the
                        // new comment comes in through handler case 0 at the top.
                        statuscode = 0;
                        getCommentData("1", indexmax);
                        fanceflag = false;
                        emoji_relative.setVisibility(View.GONE);
                        fance_layout_line.setVisibility(View.GONE);
                        cricle_face_btn.setBackgroundResource(R.mipmap.fance_backfround);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        DialogManager.getInstance().cancelDialog();
                        if (getActivity() != null) {
                            CommonTools.showToast(getActivity(), "评论失败，请重试");
                        }
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no network the dialog opened by onClick is closed here, as no callback will
            // run.
            DialogManager.getInstance().cancelDialog();
            if (getActivity() != null) {
                CommonTools.showToast(getActivity(), R.string.useless_network);
            }
        }
    }

    /***
     *  获取对应的表情
     */
    public ArrayMap<String, Integer> getFaceID() {
        Field field;
        int faceid;
        // The "000" pattern pads to three digits, so i = 0 gives "f001" and i = 11 gives "f012".
        DecimalFormat myformat = new DecimalFormat("000");
        ArrayMap<String, Integer> map = new ArrayMap<String, Integer>(100);
        for (int i = 0; i < sarray.length; i++) {
            String getid = "f" + myformat.format(i + 1);
            try {
                field = R.mipmap.class.getDeclaredField(getid);
                // The field is static, so getInt ignores the instance argument and returns the
                // resource id.
                faceid = field.getInt(this);
                // Maps each text in sarray to the id found by its position; if the lookup throws,
                // that entry is left out and the loop goes on.
                map.put(sarray[i], faceid);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }

        }
        return map;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page and session tracking under mPageName; onPause ends both.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Name under which this page is reported to the analytics agent.
     */
    private final String mPageName = "AntiLostDescCommentFragment";

    /**
     * Ends a pull-down refresh when the list has exactly one header view; the null check covers
     * calls made before the view exists.
     */
    @Override
    public void stateUpdate() {
        //下拉刷新完成
        if (list != null && list.getHeaderViewsCount() == 1) list.onRefreshComplete();
    }
}
