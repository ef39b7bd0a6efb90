/*
 * Lists the user's exchanged gifts in a pull-to-refresh list and lets them redeem one or give it
 * to a friend through a quantity dialog. onCreateView builds the list once and calls lazyLoad,
 * which sends the first request only when the view is ready and visible, and only once. Later
 * loads come from pull-down refresh (getGift(0), reload from the start) or footer loading
 * (getGift(1), next page). Each response is appended to changeList, the list the adapter shows,
 * and noData is set when a page comes back short so the footer stops loading. Tapping exchange or
 * give on a row opens showPopupWindow; a successful exchange or gift reloads the list from the
 * start.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.model.Gift;
import com.daltaria.xiaoxin.model.Goods;
import com.daltaria.xiaoxin.myself.adapter.MyGiftAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

public class MyExchangeFragment extends LazyLoadBaseFragment {

    private ListView list;
    private View footer;
    private CustomListView listview;
    private MyGiftAdapter adapter;
    private TextView no_data;
    private View view;
    private Button cancel,sure;
    private TextView title;
    private EditText num;
    private TextView desc;
    private ImageView img;
    private ImageView remove;
    private ImageView add;
    private TextView input;
    private LinearLayout choosenum;

    /**
     * Both flags gate lazyLoad: isPrepared turns true once the view is built, mHasLoadedOnce once
     * the first request has been sent.
     */
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    /**
     * The adapter is built on this exact list, so it is cleared and appended in place and never
     * replaced.
     */
    private ArrayList<Gift> changeList = new ArrayList<>();
    /**
     * True once a page returns fewer than 10 items, an empty body or HTTP 204; while true, footer
     * loading ends at once without a request.
     */
    private boolean noData = false;
    /**
     * Only the exact string "true" allows exchange or give; null or any other value shows the
     * frozen-account toast.
     */
    private String isAvailable = "" ;
    private Dialog dialog;
    private final String mPageName = "MyExchangeFragment";

    /**
     * Shared by every request; cleared and refilled with Uid and AccessToken just before each
     * call.
     */
    private ArrayMap<String,String> header = new ArrayMap<String,String>() ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(getActivity());
        // getArguments() must not be null here; MyGiftActivity passes its intent extras.
        isAvailable = getArguments().getString("isAvailable");
    }

    /**
     * Offset of the next page, reset to 0 on reload and advanced by the number of items each
     * response adds.
     */
    private int start = 0;//列表项开始位置
    private int limit = 10;//每次加载的条数
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is cached so the list and its data survive the pager destroying and recreating
        // this fragment's view; setup runs only on the first call.
        if (null == view){
            view = inflater.inflate(R.layout.fragment_mygift, container, false);
            no_data = (TextView) view.findViewById(R.id.no_data);
            listview = (CustomListView) view.findViewById(R.id.listview);
            adapter = new MyGiftAdapter(changeList,getActivity(),"MyExchangeFragment");
            listview.setAdapter(adapter);
            setListener();
            // Set before lazyLoad so that call can proceed if the fragment is already visible.
            isPrepared = true;
            lazyLoad();
        }
        //缓存的布局需要从原parent移除，否则再次被添加时会报已有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (null != parent) {
            parent.removeView(view);
        }
        return view ;

    }
    private void setListener(){
        listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                getGift(0);
            }
        });
        // Inflated once; added when a footer load starts and removed in afterLoadingData.
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer, null);
        listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // With no more data the footer is not added and loading is marked complete at
                // once.
                if (! noData) {
                    listview.addFooterView(footer);
                } else {
                    listview.onFootLoadingComplete();
                }
            }
        });
        listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (! noData) {
                    getGift(1) ;
                } else {
                    listview.onFootLoadingComplete();
                }
            }
        });

        adapter.setOnExchangeListener(new MyGiftAdapter.onExchangeListener() {
            @Override
            public void exchange(int position) {
                if (isAvailable != null && isAvailable.equals("true")) {
                    // The bounds check skips positions that no longer exist after changeList was
                    // cleared or refilled.
                    if (position >= 0 && position < changeList.size()) {
                        showPopupWindow(changeList.get(position),1);
                    }
                }else{
                    CommonTools.showToast(getActivity(),"您的e学账户被冻结，无法兑换");
                }
            }
        });
        adapter.setOnGiveListener(new MyGiftAdapter.onGiveListener() {
            @Override
            public void give(int position) {
                if (isAvailable != null && isAvailable.equals("true")) {
                    if (position >= 0 && position < changeList.size()) {
                        showPopupWindow(changeList.get(position),2);
                    }
                }else{
                    CommonTools.showToast(getActivity(),"您的e学账户被冻结，无法赠送");
                }
            }
        });
    }
    @Override
    protected void lazyLoad() {
        // Returns unless the view is built, the fragment is visible and nothing has loaded yet, so
        // this path loads at most once.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // The loading dialog is cancelled in afterLoadingData.
        DialogManager.getInstance().createLoadingDialog(getActivity(),"正在加载中...").show();
        //请求数据
        getGift(0);
        mHasLoadedOnce = true;
    }

    /**
     * Only checks connectivity and shows a toast when offline.
     */
    private void getIsAvailable(){
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }
    @Override
    public void stateUpdate() {
        // The refresh state is ended only when the list has exactly one header view.
        if (listview != null && listview.getHeaderViewsCount() == 1) {
            listview.onRefreshComplete();
        }
        showLog( "stateUpdate");//刷新状态
    }

    /**
     * type 0 reloads from the first item, type 1 fetches the page after the items already shown.
     */
    public void getGift(final int type) {
        if (! NetworkUtils.isNetworkAvailable(getActivity())) {
            // Offline, any refresh or footer state and the loading dialog are ended before the
            // toast.
            afterLoadingData();
            CommonTools.showToast(getActivity(), R.string.useless_network);
            return;
        }
        // The list is emptied before the request goes out, so the old rows disappear at once.
        if (type == 0) {
            start = 0;
            changeList.clear();
            adapter.notifyDataSetChanged();
        }
        // Paging is in the path: the second page, with start 10 and limit 10, requests
        // .../userGifts/10/10/30001.
        String url = Global.UrlApi+"api/v2/scoreshop/userGifts/"+start+"/"+limit+"/30001";
        String uid = UserPreference.getInstance(getActivity()).getUid();
        String token = UserPreference.getInstance(getActivity())
                .getToken();
        if (!header.isEmpty()) {
            header.clear();
        }
        header.put("Uid", uid);
        header.put("AccessToken", token);
        NetConnectTools.getInstance().getData(url, header,
                new NetConnectTools.CallBackListen() {

                    @Override
                    public void onSuccess(String result) {
                        // An empty body means there is nothing more; on a reload the list is
                        // hidden and the empty-text view shown.
                        if (TextUtils.isEmpty(result)) {
                            if (type == 0) {
                                listview.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            noData = true;
                        } else {
                            ArrayList<Gift> list = JsonUtil.getMyGift(result);
                            if (type == 0) {
                                // The literal 10 matches limit: a full page of 10 means more may
                                // follow, while 7 sets noData.
                                if (list.size() >= 10) {//是否还有更多数据
                                    noData = false;
                                } else {
                                    noData = true;
                                }
                                changeList.addAll(list);
                                adapter.notifyDataSetChanged();
                                // start grows by the real count, so pages of 10 then 7 leave it at
                                // 17.
                                start = start + list.size();
                                if (list.size() > 0) {
                                    no_data.setVisibility(View.GONE);
                                }
                            } else if (type == 1) {
                                changeList.addAll(list);
                                adapter.notifyDataSetChanged();
                                start = start + list.size();
                                if (list.size() < 10) {//是否还有更多数据
                                    noData = true;
                                } else {
                                    noData = false;
                                }
                                no_data.setVisibility(View.GONE);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            // 204 shows the empty text and stops paging; any other HTTP error
                            // shows the empty text and a failure toast. Other exception types
                            // change no views here.
                            if (httpEx.getCode() == 204) {
                                no_data.setVisibility(View.VISIBLE);
                                noData = true;
                            }else{
                                no_data.setVisibility(View.VISIBLE);
                                CommonTools.showToast(getActivity(),R.string.fail_to_request) ;
                            }

                        }
                    }

                    @Override
                    public void onFinished() {
                        // Cleanup sits here so the refresh, footer and dialog are ended after the
                        // success and error handlers.
                        afterLoadingData();
                    }

                });

    }

    private void afterLoadingData(){
        // Ends whichever loading is active: pull refresh when state is 3, otherwise footer
        // loading.
        if (listview.state == 3) {
            listview.onRefreshComplete();
        } else if (listview.isFootLoading) {
            listview.removeFooterView(footer);
            listview.onFootLoadingComplete();
        }
        DialogManager.getInstance().cancelDialog();
    }

    //显示弹出框
    public void showPopupWindow(final Gift gift,final int type) {
        // Builds a new dialog on each call and reassigns the view fields, so every listener below
        // works on this dialog's widgets; type 1 is exchange, type 2 is give.
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_mall_score_popupwindow, null);
        title = (TextView) view.findViewById(R.id.title);
        num = (EditText) view.findViewById(R.id.num);
        desc = (TextView) view.findViewById(R.id.desc);
        img = (ImageView) view.findViewById(R.id.img);
        remove = (ImageView) view.findViewById(R.id.remove);
        add = (ImageView) view.findViewById(R.id.add);
        input = (TextView) view.findViewById(R.id.input);
        cancel = (Button) view.findViewById(R.id.cancel);
        sure = (Button) view.findViewById(R.id.sure);
        choosenum = (LinearLayout) view.findViewById(R.id.choosenum);


        // The image URL is baseURL followed by the gift's productImgs path.
        LoadingImgUtil.loadimg(Global.baseURL + gift.productImgs, img,null,false) ;



        list = (ListView) view.findViewById(R.id.list);
        // Exchange hides the message picker; give fills it from R.array.message and lets the input
        // text toggle it.
        if(type == 1){
            input.setVisibility(View.GONE);
        }else{
            list.setAdapter(new ArrayAdapter(getActivity(), R.layout.layout_mall_score_message_item, R.id.tv, getResources().getStringArray(R.array.message)));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String msg = (String) parent.getItemAtPosition(position);
                    // The chosen entry is shown from its third character on.
                    input.setText(msg.substring(2, msg.length()));
                }
            });

            input.setOnClickListener(new View.OnClickListener() {
                        // Per-listener toggle starting false, so the first tap shows the list and
                        // the next hides it.
                        boolean isShow = false;
                        @Override
                        public void onClick(View v) {
                            if(isShow){
                                list.setVisibility(View.GONE);
                                isShow = false;
                            }else{
                                list.setVisibility(View.VISIBLE);
                                isShow = true;
                            }
                        }
                    }
            );
        }
         cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Needs the quantity field's initial text to be at least one character long.
        num.setSelection(1);
        num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With an empty field the minus button is disabled.
                if(TextUtils.isEmpty(s.toString())){
                    remove.setImageResource(R.mipmap.mall_score_remove);
                    remove.setEnabled(false);
                }else{
                    int n = Integer.parseInt(s.toString());
                    // 0 is replaced by 1; setText here runs this watcher again, this time with n =
                    // 1.
                    if (n == 0) {
                        num.setText("1");
                        num.setSelection(1);
                        remove.setImageResource(R.mipmap.mall_score_remove);
                        remove.setEnabled(false);
                    }else {
                        if (n == 1) {
                            remove.setImageResource(R.mipmap.mall_score_remove);
                            remove.setEnabled(false);
                        } else if (n > 1) {
                            remove.setImageResource(R.mipmap.mall_score_remove2);
                            remove.setEnabled(true);
                        }
                    }
                    // Clamps to gift.count: with count 5, typing 8 sets "5", the nested call
                    // enables add, then this call disables it, so add ends disabled at the
                    // maximum.
                    if(n > gift.count){
                        num.setText("" + gift.count);
                        num.setSelection(num.getText().toString().length());
                        add.setEnabled(false);
                    }else{
                        add.setEnabled(true);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus is enabled only when n > 1, so the result is never below 1.
                int n = Integer.parseInt(num.getText().toString());
                num.setText("" + (n - 1));
                num.setSelection(num.getText().toString().length());
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus on an empty field starts at 1; otherwise it increments and the watcher
                // clamps to gift.count.
                if(CommonTools.isEmpty(num.getText().toString())){
                    num.setText("1");
                    num.setSelection(num.getText().toString().length());
                }else{
                    int n = Integer.parseInt(num.getText().toString());
                    num.setText("" + (n + 1));
                    num.setSelection(num.getText().toString().length());
                }
            }
        });

        //设置属性
        title.setText(gift.productName);
        if(type == 1){
            desc.setText("兑换成"+getResources().getString(R.string.ebill));
            sure.setText("确认");
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before validation, so an empty quantity shows a toast and
                    // the dialog must be reopened.
                    dialog.dismiss();
                    if(CommonTools.isEmpty(num.getText().toString())){
                        CommonTools.showToast(getActivity(),"请输入数量");
                    }else{
                        exchange(gift,Integer.parseInt(num.getText().toString()));
                    }
                }
            });
        }else{
            desc.setText("赠送给好友");
            sure.setText("选好友");
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if(CommonTools.isEmpty(num.getText().toString())){
                        CommonTools.showToast(getActivity(),"请输入数量");
                    }else{
                        // Sends type 2, a Goods with the gift's id, image and name, the count and
                        // the optional message to ChooseFriendActivity with request code 50.
                        Bundle bundle =  new Bundle() ;
                        bundle.putInt("type",2);
                        Goods goods = new Goods();
                        goods.id = gift.id;
                        goods.imgs = gift.productImgs ;
                        goods.name = gift.productName;
                        bundle.putSerializable("goods",goods);
                        bundle.putInt("count",Integer.parseInt(num.getText().toString()));
                        if (input != null ){
                            String msg = input.getText().toString() ;
                            if (! TextUtils.isEmpty(msg)){
                                // The first two characters of the shown message are dropped again
                                // before it is sent.
                                bundle.putString("extra",msg.substring(2,msg.length()));
                            }
                        }
                        Intent intent = new Intent(getActivity(),ChooseFriendActivity.class) ;
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 50);
                    }
                }
            });
        }

        // cancel and sure read the dialog field when clicked, so they dismiss this instance.
        dialog = new Dialog(getActivity(), R.style.textDialogStyle);
        //调整dialog大小
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Both dimensions wrap the content instead of the style's defaults.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT; // 宽度设置为内容的大小
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     *
     * @description 兑换礼物
     */
    public void exchange(Gift gift,int count) {
        // Posts productId and count as JSON; on status "success" it shows a toast and reloads the
        // list from the start.
        if (!  NetworkUtils.isNetworkAvailable(getActivity())) {
            CommonTools.showToast(getActivity(), R.string.useless_network);
            return;
        }
        DialogManager.getInstance().createLoadingDialog(getActivity(),"正在兑换中...").show();
        try {
            String url = Global.UrlApi + "api/v2/account/exChangeToScore";
            String uid = UserPreference.getInstance(getActivity())
                    .getUid();
            String token = UserPreference.getInstance(
                    getActivity()).getToken();
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid",uid);
            header.put("AccessToken", token);
            JSONObject json = new JSONObject();
            json.put("productId",gift.id);
            json.put("count",count);
            NetConnectTools.getInstance().requestData(url,header,json.toString(),0,new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A missing status throws JSONException, which is caught and
                                // printed.
                                String content = jsonObject.getString("status");
                                DialogManager.getInstance().cancelDialog();
                                if( content.equals("success")){
                                    CommonTools.showToast(getActivity(),"兑换成功");
                                    getGift(0);
                                }else{
                                    CommonTools.showToast(getActivity(),"兑换失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            DialogManager.getInstance().cancelDialog();
                            // The empty-text, toast and refresh or footer handling follows the
                            // same rules as getGift's error path.
                            if (ex instanceof HttpException) {
                                HttpException httpEx = (HttpException) ex;
                                int responseCode = httpEx.getCode();
                                DialogManager.getInstance().cancelDialog();
                                if (responseCode == 204) {
                                    no_data.setVisibility(View.VISIBLE);
                                    noData = true;
                                }else{
                                    no_data.setVisibility(View.VISIBLE);
                                    CommonTools.showToast(getActivity(),R.string.fail_to_request) ;
                                }
                                if (listview.state == 3) {
                                listview     .onRefreshComplete();
                                } else if (listview.isFootLoading) {
                                listview     .removeFooterView(footer);
                                listview     .onFootLoadingComplete();
                                }
                            }
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 50 is the friend picker started for a gift; result code 60 from it means
        // the gift was sent.
        if (requestCode == 50 && resultCode == 60 ){
                CommonTools.showToast(getActivity(),"赠送成功");
                getGift(0);
        }
    }

    @Override
    public void onResume() {
        // Page start and end are paired in onResume and onPause under mPageName for analytics.
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }
}
