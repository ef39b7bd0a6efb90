/*
 * Shows a child's safety check-in reports in a pull-to-refresh list whose header displays the
 * first report. The first load runs lazily, once the views exist and the fragment is visible, as a
 * JSON POST carrying the student id and a time cursor. The reply is parsed with Gson into netData,
 * and a handler message appends it to the shared checkData list and fills the header.
 * Pull-to-refresh clears the list and reloads with an empty time. Reaching the footer asks for
 * more using the last item's time, while canLoad decides whether paging continues.
 */
package com.daltaria.xiaoxin.service.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.ChildCheckInfo;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.ReportSafeActivityAdapter;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.view.CustomListView;
import com.daltaria.xiaoxin.view.RectImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChildFragment extends LazyLoadBaseFragment {
    private Context context;

    private View mContainer;

    /**
     * Set only after onCreateView has inflated and wired every view, so lazyLoad never runs
     * against null widgets.
     */
    private boolean isPrepared = false;

    /**
     * Limits the automatic first load to one per fragment instance; later requests come only from
     * refresh or paging.
     */
    private boolean mHasLoadedOnce = false;
    private View headerView;
    private TextView data_headerView;
    private TextView year_month_headerView;
    private TextView time_headerView;
    private TextView report_headerView;
    private RectImageView report_image_headerView;
    private LazyLoadBaseFragment.MyHandler handler;

    private Child child;//孩子实例
    private CustomListView listView;//列表
    private ReportSafeActivityAdapter adapter;//列表的适配器
    /**
     * Holds the latest page from parseData until the handler copies it into checkData, so each
     * message appends exactly the page parsed before it was sent.
     */
    private List<ChildCheckInfo> netData;//保存的数据的临时集合
    private List<ChildCheckInfo> checkData = new ArrayList<ChildCheckInfo>();//保存的上报信息的集合
    private ChildCheckInfo data;
    /**
     * Cleared when a paging request returns an empty list or an unparsable reply, and set again on
     * errors or an empty first page; it gates both adding the footer and requesting more.
     */
    private boolean canLoad = true;//是否有数据可以加载更多
    private ImageView nodata;//无数据显示的图标
    private View footer;//listview的尾部
    private String mPageName = "ChildFragment";
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Drops the message once the host activity is gone or finishing, so no views are
                // updated after the screen closes.
                if(activity==null || activity.isFinishing()){
                    return;
                }
                switch (msg.what) {
                    case 1:
                        if(getActivity()==null){
                            return;
                        }
                        // Appends rather than replaces: a refresh clears checkData before
                        // requesting, so only paging accumulates.
                        checkData.addAll(netData);//添加数据
                        // The header always shows element 0 of the whole list, so paging leaves it
                        // unchanged. A time such as "2000-01-01 00:00:00" yields "2000.01", "01"
                        // and "00:00:00" from the substrings below, and a time shorter than 19
                        // characters would throw.
                        final ChildCheckInfo childCheckInfo = checkData.get(0);
                        // 时间格式为 yyyy-MM-dd HH:mm:ss
                        year_month_headerView.setText(childCheckInfo.getTime().substring(0, 4) + "." + childCheckInfo.getTime().substring(5, 7));
                        data_headerView.setText(childCheckInfo.getTime().substring(8, 10));
                        time_headerView.setText(childCheckInfo.getTime().substring(11, 19));
                        report_headerView.setText(childCheckInfo.getRemark() + getString(R.string.report_safety));
                        // Requests the image decoded at 320x180 dp, converted to pixels for this
                        // device.
                        LoadingImgUtil.displayImageWithImageSize(Global.baseURL + childCheckInfo.getImage(), report_image_headerView,new ImageSize(CommonTools.dip2px(context,320),CommonTools.dip2px(context,180)),
                                null,false);
                        // The listener is replaced on every message and captures the current first
                        // report, so a tap opens that report's image.
                        report_image_headerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent photo = new Intent(context,
                                            ClazzPhotoActivity.class);
                                    Bundle bundle = new Bundle();
                                    // Passes a single full image URL at index 0 to the photo
                                    // viewer, together with the "question" flag.
                                    bundle.putInt("ID", 0);
                                    bundle.putString("pics", Global.baseURL + childCheckInfo.getImage());
                                    bundle.putBoolean("question",true);
                                    photo.putExtras(bundle);
                                    startActivity(photo);
                                } catch (Exception e) {
                                }
                            }
                        });
                        adapter.notifyDataSetChanged();//通知更新显示
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Keeps the application context, not the activity, for later network, toast, image and
        // analytics calls.
        context = getActivity().getApplicationContext();
        // The arguments must carry a Serializable "child"; its student id is the key for every
        // request.
        child = (Child) getArguments().getSerializable("child");//获取Child实例

        // The inflated view is cached, so the adapter, header, listeners and first lazyLoad are
        // set up once even if onCreateView runs again.
        if (null == mContainer) {
            mContainer = inflater.inflate(R.layout.fragment_child, container, false);
            // 初始化组件
            nodata = (ImageView) mContainer.findViewById(R.id.nodata_child);
            listView = (CustomListView) mContainer.findViewById(R.id.listView_child);
            listView.setNum(7);
            adapter = new ReportSafeActivityAdapter(checkData,getActivity());
            // 设置ListView的头部
            headerView = LayoutInflater.from(context).inflate(R.layout.fragment_listview_header, null);
            data_headerView = (TextView)headerView.findViewById(R.id.data);
            year_month_headerView = (TextView)headerView.findViewById(R.id.year_month);
            time_headerView = (TextView)headerView.findViewById(R.id.time);
            report_headerView = (TextView)headerView.findViewById(R.id.report);
            report_image_headerView = (RectImageView)headerView.findViewById(R.id.report_image);
            listView.addHeaderView(headerView);
            // Stays hidden until parseData receives a non-empty page, leaving only the no-data
            // image visible.
            listView.setVisibility(View.GONE);
            //设置listview的适配器
            listView.setAdapter(adapter);
            init();
            isPrepared = true;
            // Covers the case where the fragment was already visible before its views existed.
            lazyLoad();
        }
        //缓存的mContainer需要判断是否已存在parent，如果有parent需要从parent删除，要不然会发生这个mContainer已存在parent的错误。
        ViewGroup parent = (ViewGroup) mContainer.getParent();
        if (null != parent) {
            parent.removeView(mContainer);
        }


        return mContainer;
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || mHasLoadedOnce ) {
            return;
        }
        // The dialog is closed in onFinished, or straight away when there is no network.
        DialogManager.getInstance().createLoadingDialog(getActivity(),getString(R.string.onloading)).show();//开启正在加载的进度条
        getDataFromServer(false);//请求数据
        // Set even when the network is missing, so becoming visible again does not retry.
        mHasLoadedOnce = true;
    }

    @Override
    public void stateUpdate(){
        // Guards against a call arriving before onCreateView has created the list.
        if (listView!=null){
            listView.onRefreshComplete();//下拉刷新完成
        }
    }

    /**
     * 从服务器获取上报安全的数据
     */
    public void getDataFromServer(final boolean isMore) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                JSONObject json = new JSONObject();
                //json格式{ "id" : "12345","time" : "2000-01-01 00:00:00"}
                json.put("id", child.getStudentId());
                // Paging sends the time of the last loaded report as the cursor; an empty time
                // asks for the newest page.
                if (isMore) {
                    json.put("time", checkData.get(checkData.size() - 1).getTime());
                } else {
                    json.put("time", "");
                }
                ArrayMap<String, String> header = new ArrayMap<String, String>();
                // uid and token are inherited from the base fragment and sent as auth headers.
                header.put("Uid", uid);
                header.put("AccessToken", token);
                //发送请求
                NetConnectTools.getInstance().postData(Global.REPORT_SAFETY + "peace/getCheckInfo", header,
                        null, json.toString(), new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                if (!TextUtils.isEmpty(result)) {
                                    parseData(result,isMore);//解析数据
                                } else {
                                    // An empty reply shows the no-data image but leaves the list
                                    // and canLoad as they were.
                                    nodata.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                //当发生错误时恢复仍可以加载数据
                                canLoad = true;
                                CommonTools.outputError(ex);
                            }

                            @Override
                            public void onFinished() {
                                // Resets both the pull-down and footer states and closes the
                                // loading dialog opened by lazyLoad.
                                listView.onRefreshComplete();//刷新完成
                                listView.removeFooterView(footer);
                                listView.onFootLoadingComplete();
                                DialogManager.getInstance().cancelDialog();//结束进度条
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(context, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();//结束进度条
        }
    }

    /**
     * 解析数据
     *
     * @param result
     * @param isMore
     */
    private void parseData(String result, boolean isMore) {
        //Gson解析数据
        Gson gson = new Gson();
        // The whole reply is parsed as one ChildCheckInfo whose list field holds the page of
        // reports.
        data = gson.fromJson(result, ChildCheckInfo.class);
        if (data != null) {
            netData = data.getList();
            // A non-empty page is handed to the handler instead of being appended here, and the
            // list is shown in place of the no-data image.
            if (netData != null && netData.size() != 0) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                listView.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
            } else if (!isMore) {
                listView.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
                canLoad = true;//仍可以加载数据
            } else {
                canLoad = false;//不能再加载数据
                listView.removeFooterView(footer);
                listView.onFootLoadingComplete();//完成刷新监听
            }
        }else {
            // An unparsable reply stops paging and shows the no-data image.
            canLoad = false;
            listView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化一些数据
     */
    private void init() {
        //设置刷新的监听
        listView.setOnRefreshListner(new CustomListView.OnRefreshListner() {

            @Override
            public void onRefresh() {
                // A refresh is honored only when the list is scrolled to its top; otherwise the
                // pull-down indicator is simply closed.
                if (listView.getFirstVisiblePosition() == 0) {
                    //获取滚动条的位置
                    if (checkData.size() != 0) {
                        // Clearing first keeps the fresh page from being appended after stale
                        // items, and the header then shows the newest report.
                        checkData.clear();//刷新清空数据
                        adapter.notifyDataSetChanged();
                    }
                    getDataFromServer(false);//获取数据
                } else {
                    listView.onRefreshComplete();//刷新完成
                }
            }
        });
        //添加尾部，也就是加载的页面
        footer = View.inflate(context, R.layout.footer, null);
        listView.setOnAddFootListener(new CustomListView.OnAddFootListener() {

            @Override
            public void addFoot() {
                // The footer is attached only while more data may exist; otherwise the loading
                // state is closed at once.
                if (canLoad) {
                    listView.addFooterView(footer);
                } else {
                    listView.onFootLoadingComplete();
                }
            }
        });
        //设置加载的监听
        listView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

            @Override
            public void onFootLoading() {
                if (canLoad) {
                    // Requests the next page, using the time of the last item in checkData as the
                    // cursor.
                    getDataFromServer(true);//获取数据
                } else {
                    listView.onFootLoadingComplete();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts timing this page for analytics; onPause ends it under the same mPageName.
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName); //统计页面
        MobclickAgent.onPause(context);
    }
}
