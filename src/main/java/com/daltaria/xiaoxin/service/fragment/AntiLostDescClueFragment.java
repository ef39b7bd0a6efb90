/*
 * Shows the clue list for one lost-child card and lets the user post a text clue with optional
 * pictures. The card comes from the static LostInfo on AntiLostDescActivity. initialize wires the
 * views, then lazyLoad runs initData once, after the view is built and visible, to fetch the first
 * page. Pull-to-refresh and the footer loader page through the list using maxcode and mincode, the
 * codes of the first and last loaded clue. Sending goes through upload when picked images are
 * stored in ImagePreference, then sendClue, whose success clears the list and calls initData
 * again.
 */
package com.daltaria.xiaoxin.service.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.model.Clue;
import com.daltaria.xiaoxin.model.LostInfo;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.AntiLostMyClueAdapter;
import com.daltaria.xiaoxin.service.main.AntiLostDescActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPickUtils;
import me.iwf.photopicker.utils.BimpUtils;
import me.iwf.photopicker.utils.ImagePreference;
import me.iwf.photopicker.widget.MultiPickResultView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防走失描述页面中的线索库页面
 */
public class AntiLostDescClueFragment extends LazyLoadBaseFragment implements View.OnClickListener {
    /**
     * Page name passed to MobclickAgent.onPageStart and onPageEnd in onResume and onPause, so both
     * calls must use the same value.
     */
    private final String mPageName = "AntiLostDescClueFragment";
    // 请求相机
    private final int OPEN_CAMERA = 20;
    /**
     * Request code checked in onRequestPermissionsResult; when that result carries a grant, the
     * photo picker is started.
     */
    private final int OPEN_ALBUM = 30;
    private final static int TAKE_PICTURE = 0x000000;
    private View mainview; // 主view
    View nodata_layout;
    /**
     * 添加图片按钮
     */
    private Button cricle_face_btn;
    /**
     * 发送内容
     */
    private Button btn_send;
    /**
     * 输入框
     */
    private EditText et_content;
    /**
     * 图片选择
     */
    private MultiPickResultView resultView;
    private ArrayList<Clue> arrayList;
    private CustomListView list;
    private AntiLostMyClueAdapter myClueAdapter;
    private String[] pics;
    private StringBuffer stringBuffer;
    private View footer;
    /**
     * pid is read from the card in initialize and sent with every list request; uid is the
     * logged-in user and is placed both in the request path and in the body.
     */
    private String pid = "", uid = "";// pid 卡片id  uid当前用户Id
    /**
     * maxcode is the code of the first clue in arrayList and mincode the code of the last. For
     * example, a first page with codes 57 down to 48 gives maxcode 57 and mincode 48. Refresh
     * sends index 57, load-more sends index 48, and each is updated as clues are added at that
     * end.
     */
    private int mincode = 0, maxcode = 0;    // 当前列表线索code值的极限code
    // 防走失卡片基本信息
    private LostInfo lostInfo = new LostInfo();
    // 底部页卡状态 默认为隐藏状态
    private Boolean flag = false;
    // 加载进度条
    private View bar;
    private int k = 0;
    /**
     * isPrepared is set once the view is built, mHasLoadedOnce after the first initData, and
     * canLoad drops to false when a load-more returns no clues.
     */
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    private boolean canLoad = true;
    private Camera camera;
    private String path = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the hosting activity with AppManager.
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is recreated, so
        // initialize and the first lazyLoad run only once per fragment instance.
        if (mainview == null) {
            mainview = inflater.inflate(R.layout.antilostdesc_clue, container, false);
            initialize(mainview, savedInstanceState);
            isPrepared = true;
            lazyLoad();
        }
        // A reused view may still be attached to the previous container. Android rejects adding a
        // view that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mainview.getParent();
        if (parent != null) {
            parent.removeView(mainview);
        }
        return mainview;
    }
    /**
     * 初始化数据
     *
     * @param view
     * @param savedInstanceState
     */
    private void initialize(View view, Bundle savedInstanceState) {
        // The card must already be set on AntiLostDescActivity before this runs; pid and every
        // field sent by sendClue are taken from it.
        lostInfo = AntiLostDescActivity.lostinfo;
        pid = lostInfo.id;
        // 初始化listview以及它适配器
        arrayList = new ArrayList<>();
        myClueAdapter = new AntiLostMyClueAdapter(getActivity(), arrayList);
        list = (CustomListView) view.findViewById(R.id.list);
        list.setOnFootLoadingListener(new MyFoodListener());
        list.setAdapter(myClueAdapter);
        cricle_face_btn = (Button) view.findViewById(R.id.cricle_face_btn);
        cricle_face_btn.setOnClickListener(this);
        et_content = (EditText) view.findViewById(R.id.et_content);
        btn_send = (Button) view.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        uid = UserPreference.getInstance(getActivity()).getUid();
        // 初始化图片选择对象
        resultView = (MultiPickResultView) view.findViewById(R.id.multipickresultview);
        bar = view.findViewById(R.id.bar);
        nodata_layout = view.findViewById(R.id.nodata_layout);
        et_content.setOnClickListener(this);
        // 编写内容监听器
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (et_content.getText().toString().length() >= 1) {
                        btn_send.setEnabled(true);
                        btn_send.setBackgroundResource(R.mipmap.send_down);
                    } else {
                        btn_send.setBackgroundResource(R.mipmap.send_up);
                        btn_send.setEnabled(false);
                    }
                } catch (Exception e) {}
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // 点击任意片段，软键盘隐藏
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // If no view has focus, getCurrentFocus returns null and the exception is
                // swallowed here, so in that case the picker panel is not hidden either.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    if (null != resultView) {
                        resultView.setVisibility(View.GONE);
                        cricle_face_btn.setBackgroundResource(R.drawable.selector_addpicture);
                        flag = false;
                    }
                } catch (Exception e) {}
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles pull-to-refresh.
                return false;
            }
        });
        setListener();
    }
    @Override
    protected void lazyLoad() {
        // Runs only when the view exists, the fragment is visible and no first load has happened
        // yet. Calling lazyLoad before onCreateView, or a second time, does nothing.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initData();
        mHasLoadedOnce = true;
    }
    /**
     * 初始化线索库数据
     */
    private void initData() {
        try {
            // First-page request: flag and index are both "-1", unlike refresh ("1" with maxcode)
            // and load-more ("0" with mincode).
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                bar.setVisibility(View.VISIBLE);
                String url = Global.UrlApi + "api/v2/users/" + uid + "/searchMissingSafe";
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", uid);
                map.put("Source", "102");
                map.put("Content-Type", "application/json");
                map.put("AccessToken", UserPreference.getInstance(getActivity()).getToken());
                JSONObject obj = new JSONObject();
                obj.put("flag", "-1");
                obj.put("index", "-1");
                obj.put("userId", uid);
                obj.put("type", "4");
                obj.put("me", "0");
                obj.put("pid", pid);
                obj.put("provinceId", "");
                obj.put("cityId", "");
                obj.put("areaId", "");
                NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // The server returns clues in list order. The first item sets maxcode and
                        // the last sets mincode, and the parse throws if a code is not numeric.
                        ArrayList<Clue> aClues = JsonUtil.getLostClue(result);
                        if (aClues != null && aClues.size() != 0) {
                            maxcode = Integer.parseInt(aClues.get(0).code);
                            mincode = Integer.parseInt(aClues.get(aClues.size() - 1).code);
                            arrayList.addAll(aClues);
                            // The adapter is set again instead of notified; it already holds
                            // arrayList, so this redraws the list with the appended items.
                            list.setAdapter(myClueAdapter);
                            nodata_layout.setVisibility(View.GONE);
                        } else {
                            // With no clues the empty-state layout is shown, but arrayList is left
                            // unchanged; after a send it has already been cleared.
                            nodata_layout.setVisibility(View.VISIBLE);
                        }
                        bar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // On error the toast is shown and the progress bar stays as it was; only
                        // the success path hides it.
                        CommonTools.showToast(getActivity(), R.string.fail_to_request);
                    }
                    @Override
                    public void onFinished() {}
                });
            } else {
                if (getActivity() != null)
                    CommonTools.showToast(getActivity(), R.string.useless_network);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setListener() {
        // 下拉刷新
        list.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    String url = Global.UrlApi + "/api/v2/users/" + uid + "/searchMissingSafe";
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("AccessToken", UserPreference.getInstance(getActivity()).getToken());
                    map.put("Uid", UserPreference.getInstance(getActivity()).getUid());
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("flag", "1");
                        // Before any clue has loaded, maxcode is still 0, so that value is sent.
                        obj.put("index", maxcode);
                        obj.put("userId", uid);
                        obj.put("type", "4");
                        obj.put("me", "0");
                        obj.put("pid", pid);
                        obj.put("provinceId", "");
                        obj.put("cityId", "");
                        obj.put("areaId", "");
                        NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                ArrayList<Clue> clues = JsonUtil.getLostClue(result);
                                if (clues != null && clues.size() > 0) {
                                    // New clues are put in front of the existing ones, and maxcode
                                    // is re-read from the new first item. An empty response leaves
                                    // both the list and maxcode unchanged.
                                    arrayList.addAll(0, clues);
                                    maxcode = Integer.parseInt(arrayList.get(0).code);
                                }
                                if (null != myClueAdapter)
                                    myClueAdapter.notifyDataSetChanged();
                                // The empty-state view is based on the whole list, so a refresh
                                // that returns nothing still hides it when older clues are
                                // present.
                                if (arrayList.size() > 0) {
                                    nodata_layout.setVisibility(View.GONE);
                                } else {
                                    nodata_layout.setVisibility(View.VISIBLE);
                                }
                            }
                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.showToast(getActivity(), R.string.fail_to_request);
                            }
                            @Override
                            public void onFinished() {
                                list.onRefreshComplete();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        list.onRefreshComplete();
                    }
                } else {
                    if (getActivity() != null) {
                        CommonTools.showToast(getActivity(), R.string.useless_network);
                    }
                    list.onRefreshComplete();
                }
            }
        });
        // A single footer view is inflated and reused: addFoot adds it, and the load-more
        // callbacks remove it when they finish.
        footer = View.inflate(getActivity(), R.layout.footer, null);
        // 点击加载更多
        list.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // Once a load-more has come back empty, canLoad is false. From then on the footer
                // is not added and the loading state is ended at once.
                if (canLoad) {
                    list.addFooterView(footer);
                } else {
                    list.onFootLoadingComplete();
                }
            }
        });
        list.setOnFootLoadingListener(new MyFoodListener());
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cricle_face_btn:
                // 控制底部页卡是否显示
                if (flag) {
                    resultView.setVisibility(View.GONE);
                    InputMethodManager imms = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imms.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    cricle_face_btn.setBackgroundResource(R.drawable.selector_addpicture);
                    flag = false;
                } else {
                    // Opening the panel hides the keyboard first, then initialises the picker from
                    // the "drr" image list kept in ImagePreference. The selection therefore
                    // survives until that list is cleared.
                    cricle_face_btn.setBackgroundResource(R.mipmap.pencile_up);
                    InputMethodManager immh = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    // 隐藏键盘
                    immh.hideSoftInputFromWindow(btn_send.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    flag = true;
                    resultView.setVisibility(View.VISIBLE);
                    resultView.init(3, getActivity(), 1, ImagePreference.getInstance(getContext()).getImagesList("drr"));
                }
                break;
            case R.id.et_content:
                // 发表文字
                cricle_face_btn.setBackgroundResource(R.drawable.selector_addpicture);
                resultView.setVisibility(View.GONE);
                break;
            case R.id.btn_send:
                // 发表线索
                String content = et_content.getText().toString().trim();
                if (null != content && !content.equals("")) {
                    {
                        // Per-send state is reset here because the upload callback appends to
                        // stringBuffer; without the reset, URLs from an earlier send would be
                        // counted again.
                        pics = new String[8];
                        stringBuffer = new StringBuffer();
                        k = 0;
                        // The loading dialog is shown before the network check. Each failure
                        // branch below cancels it, and sendClue's callbacks cancel it after a
                        // request.
                        DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.publishing)).show();
                        // The "uploadDir" list holds the picked image paths. If it is empty, the
                        // clue is sent with an empty pic string and nothing is uploaded.
                        ArrayList<String> uploadDir = ImagePreference.getInstance(getContext()).getImagesList("uploadDir");
                        if (uploadDir.size() == 0) {
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                sendClue(content, "");
                            } else {
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(getActivity(), "网络连接不可用!");
                            }
                        } else {
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                upload(uploadDir);

                            } else {
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(getActivity(), R.string.useless_network);
                            }
                        }
                        // The keyboard is hidden and the panel closed right after the request is
                        // started, without waiting for its result.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        // 隐藏键盘
                        imm.hideSoftInputFromWindow(btn_send.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        resultView.setVisibility(View.GONE);
                    }
                } else {
                    CommonTools.showToast(getActivity(), "输入的内容不能为空!");
                }
                break;
        }
    }
    /**
     * 申请权限提示框 自定义 确定
     *
     * @param context 上下文
     * @param msg     提示信息
     */
    public void showUpdateDialog(Context context, String msg) {
        try {
            CustomSureDialog.getInstance().createAlertDialog(context, msg, "知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomSureDialog.getInstance().cancelAlertDialog();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case OPEN_ALBUM:
                    // Only the first grant result is checked. An empty array throws inside the try
                    // and is dropped silently, and any other request code goes to the superclass.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ImagePreference instance = ImagePreference.getInstance(getActivity());
                        PhotoPickUtils.startPickWithCount(getActivity(), instance.getImagesList("drr"), instance.getPhotoCount());
                    } else {
                        showUpdateDialog(getActivity(), getString(R.string.open_external_storage));
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        } catch (Exception e) {
        }
    }
    /**
     * 上传图片到服务器
     *
     * @param list
     */
    private void upload(ArrayList<String> list) {
        // Uploads all picked paths in one call to Global.requestURL1. The callback collects the
        // returned big-image URLs into a ";"-separated string.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("Uid", UserPreference.getInstance(getActivity()).getUid());
        map.put("AccessToken", UserPreference.getInstance(getActivity()).getToken());
        try {
            NetConnectTools.getInstance().upLoadPicture(Global.requestURL1, map, list, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Each success appends one URL followed by ";". split drops the trailing
                        // empty piece, so the count of pieces equals the count of URLs gathered.
                        String url = JsonUtil.getFileUrlBig(result);
                        stringBuffer.append(url + ";");
                        pics = stringBuffer.toString().split(";");
                        {
                            // With one path and a URL "u1", the buffer is "u1;", split gives one
                            // piece, and the count matches one path, so sendClue receives "u1;".
                            // If the counts differ, the dialog is cancelled and a failure toast is
                            // shown.
                            if (pics.length == list.size()) {// 说明图片传完并加载到数组了
                                String cont = et_content.getText().toString().trim();
                                sendClue(cont, stringBuffer.toString());
                            } else {
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(getActivity(), R.string.publish_fail);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed upload closes the loading dialog; the picked images stay in
                    // ImagePreference, so the user can send again.
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(getActivity(), R.string.publish_fail);
                }
                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e1) {
        }
    }
    @Override
    public void onResume() {
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(getActivity());
        // Redraws the picked pictures, which may have changed in the photo picker while this page
        // was paused.
        if (null != resultView)
            resultView.refreshPhotos();
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        try {
            // Leaving the view drops every image list and the files BimpUtils keeps, so picked
            // pictures do not carry over to the next time this page opens.
            ImagePreference.getInstance(getContext()).clearAllImagesList();
            BimpUtils.deleteFile(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results are forwarded to the result view, which updates its own selection. This
        // method assumes initialize has already created resultView.
        resultView.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Load-more handler. It asks for clues relative to mincode and appends them, and it always
     * ends the footer loading state and removes the footer.
     */
    class MyFoodListener implements CustomListView.OnFootLoadingListener {
        @Override
        public void onFootLoading() {
            if (canLoad) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    String url = Global.UrlApi + "/api/v2/users/" + uid + "/searchMissingSafe";
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("AccessToken", UserPreference.getInstance(getActivity()).getToken());
                    map.put("Uid", UserPreference.getInstance(getActivity()).getUid());
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("flag", "0");
                        // Before any clue has loaded, mincode is still 0, so that value is sent.
                        obj.put("index", mincode);
                        obj.put("userId", uid);
                        obj.put("type", "4");
                        obj.put("me", "0");
                        obj.put("pid", pid);
                        obj.put("provinceId", "");
                        obj.put("cityId", "");
                        obj.put("areaId", "");
                        NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                ArrayList<Clue> clues = JsonUtil.getLostClue(result);
                                if (clues != null && clues.size() > 0) {
                                    // mincode moves to the last new clue, so the next load-more
                                    // continues after it. For example, clues 47 to 38 set mincode
                                    // to 38.
                                    mincode = Integer.parseInt(clues.get(clues.size() - 1).code);
                                    arrayList.addAll(clues);
                                    if (null != myClueAdapter)
                                        myClueAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty response stops further load-more requests. Only a
                                    // new fragment instance resets canLoad, since initData does
                                    // not touch it.
                                    canLoad = false;
                                }
                            }
                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                if (getActivity() != null)
                                    CommonTools.showToast(getActivity(), R.string.fail_to_request);
                            }
                            @Override
                            public void onFinished() {
                                // Called after either outcome, so the footer spinner never stays
                                // on screen.
                                list.onFootLoadingComplete();
                                list.removeFooterView(footer);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        list.onFootLoadingComplete();
                        list.removeFooterView(footer);
                    }
                } else {
                    list.onFootLoadingComplete();
                    list.removeFooterView(footer);
                    if (getActivity() != null)
                        CommonTools.showToast(getActivity(), R.string.useless_network);
                }
            } else {
                list.onFootLoadingComplete();
            }
        }
    }
    /**
     * Posts a clue against the card: it copies the card's child and contact fields, sets parentId
     * to the card id, and adds the entered text, the joined picture URLs and the user's phone
     * number.
     */
    private void sendClue(String content, String pic) {
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                String url = Global.UrlApi + "api/v2/users/" + uid + "/missingSafe";
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", uid);
                map.put("Source", "102");
                map.put("Content-Type", "application/json");
                map.put("AccessToken", UserPreference.getInstance(getActivity()).getToken());
                JSONObject obj = new JSONObject();
                obj.put("childName", lostInfo.childName);
                obj.put("missingTime", lostInfo.missingTime);
                obj.put("childAge", lostInfo.childAge);
                obj.put("childSex", lostInfo.childSex);
                obj.put("parentId", lostInfo.id);
                obj.put("type", "2");
                obj.put("content", content);
                obj.put("address", lostInfo.address);
                obj.put("pic", pic);
                obj.put("phone", UserPreference.getInstance(getActivity()).getPhoneNo());
                obj.put("contacts", lostInfo.contacts);
                obj.put("provinceId", lostInfo.provinceId);
                obj.put("cityId", lostInfo.cityId);
                obj.put("areaId", "");
                // On success the images, the text and the loaded list are cleared and initData
                // fetches the first page again. This resets maxcode and mincode only when that
                // fetch returns clues.
                NetConnectTools.getInstance().postData(url, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getActivity(), "发送成功!");
                        ImagePreference.getInstance(getContext()).clearAllImagesList() ;
                        et_content.setText("");
                        if (arrayList != null) {
                            arrayList.clear();
                        }
                        initData();
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getActivity(), "发送失败!");
                    }

                    @Override
                    public void onFinished() {

                    }

                });
            } else {
                // This branch does not close the loading dialog. onClick only calls this method
                // after its own network check has passed.
                CommonTools.showToast(getActivity(), R.string.useless_network);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }
    @Override
    public void stateUpdate() {
        // Ends a pending pull-to-refresh only when the list has exactly one header view.
        if (list != null && list.getHeaderViewsCount() == 1)
            list.onRefreshComplete();
    }
}
