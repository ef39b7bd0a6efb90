/*
 * Base activity for list screens built on a CustomListView with pull-to-refresh and load-more at
 * the bottom. onCreate sets the shared layout, binds the views, runs initView, then wires three
 * list callbacks. Those callbacks all lead to getDataFromServer, tagged REFRISH or LOADMORE, using
 * the subclass's URL and parameters. A non-empty response goes to parseSuccessData. An empty body,
 * an exception, a request error or no network instead toasts and takes down the header and footer
 * loading state. canLoad gates load-more, and onPause/onResume report page start and end to Umeng
 * analytics.
 */
package com.daltaria.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

/**
 * 下拉刷新和自动加载更多基类，接口子类实现，默认自动加载和自动刷新，子类可设置
 */
public abstract class BaseListViewActivity extends BaseActivity {
    public ImageView nodata;
	public CustomListView listView;
	public RelativeLayout rl_all_delete;
    /**
     * These flags travel with each request and come back to parseSuccessData/parseErrorData, so
     * the subclass can tell which action a response answers.
     */
    public static final int REFRISH = 0;//刷新
    public static final int LOADMORE = 1; //加载更多
    public View footer;
	/**
	 * Taken from the runtime class, so each subclass is reported to analytics under its own class
	 * name rather than this base class.
	 */
	public String mPageName = getClass().getName();
	public String murl;
    /**
     * While false, the footer is never added and load-more requests are skipped; the list is just
     * told loading is complete.
     */
    public boolean canLoad = true;

	public boolean isNeedrefrish() {
		return needrefrish;
	}

	public void setNeedrefrish(boolean needrefrish) {
		this.needrefrish = needrefrish;
	}

	private boolean needrefrish = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_listview);
        AppManager.getInstance().addActivity(this);
        // Views are bound before initView and initListener, since both use listView; swapping the
        // order would leave those fields null.
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        listView = (CustomListView) findViewById(R.id.listview);
        nodata = (ImageView) findViewById(R.id.nodata);
		rl_all_delete = (RelativeLayout) findViewById(R.id.rl_all_delete);
    }

    private void initListener() {
        listView.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // Refresh only when the list is scrolled to its first item; otherwise the header
                // is closed right away so it does not stay spinning.
                if (listView.getFirstVisiblePosition() == 0) {
                    getDataFromServer(getRefrishUrl(), REFRISH, getRefrishParamer());
                }else{
                    listView.onRefreshComplete();
                }
            }
        });
        // One footer view is inflated and reused, so the add and remove calls below always refer
        // to the same instance.
        footer = View.inflate(this, R.layout.footer,null);
        listView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                if(canLoad){
                    listView.addFooterView(footer);
                }else{
                    listView.onFootLoadingComplete();
                }
            }
        });
        listView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if(canLoad) {
                    //有内容可取，才加载
                    getDataFromServer(getRefrishUrl(), LOADMORE, getLoadMoreParamer());
                }else{
                    listView.onFootLoadingComplete();
                }
            }
        });
    }

    /**
     * 向服务端put请求
     */
    public void putDataFromServer(final String url, int flag, int actionId) {

    }

    /**
     * 获取更多数据和刷新数据
     */
    public void getDataFromServer(final String url, final int flag, String param) {
        // When offline, no request is sent and the else branch resets the list state.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayMap<String,String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("Accesstoken", token);
            // The map carries Uid and Accesstoken, both inherited fields, alongside the subclass's
            // parameter string.
            NetConnectTools.getInstance().postData(url, map, null, param,
                    new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                DialogManager.getInstance().cancelDialog();
                                try {
                                    //刷新数据
                                    if (!CommonTools.isEmpty(result)) {
                                        parseSuccessData(result,flag);
                                    } else {
                                        CommonTools.showToast(getApplicationContext(),"没有最新的数据了");
                                        // Any flag other than REFRISH or LOADMORE skips the list
                                        // reset and only gets the toast.
                                        if (flag == REFRISH || flag == LOADMORE) {
                                            refreshLoadingFinish();
                                        }
                                    }
                                } catch (Exception e) {
                                    CommonTools.outputError(e);
                                    if (flag == REFRISH || flag == LOADMORE) {
                                        refreshLoadingFinish();
                                    }
                                }
                            }

                            @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.outputError(ex);
                            CommonTools.showToast(BaseListViewActivity.this, R.string.fail_to_request);
                            DialogManager.getInstance().cancelDialog();
                            if (flag == REFRISH || flag == LOADMORE) {
                                refreshLoadingFinish();
                            }
                            // Runs after the list reset, so the subclass sees the list already out
                            // of its loading state.
                            parseErrorData(flag);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        } else {
            if (flag == REFRISH || flag == LOADMORE) {
                listView.onRefreshComplete();
                // This branch removes the footer only while isFootLoading is set, whereas
                // refreshLoadingFinish checks whether any footer is attached.
                if (listView.isFootLoading) {
                    listView.removeFooterView(footer);
                    listView.onFootLoadingComplete();
                }
            }
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        }
    }

    /**
     * No-op defaults; subclasses override them to read the response for the given flag.
     */
    public void parseSuccessData(String result,int flag){

    }

    public void parseErrorData(int flag){

    }

    public abstract String getRefrishUrl();

    public abstract String getRefrishParamer();

    public abstract String getLoadMoreParamer();

    /**
     * The null check allows calls before findViewById has run. The footer is removed only when one
     * is attached; with zero footers, only the header refresh is completed.
     */
    public void refreshLoadingFinish() {
        DialogManager.getInstance().cancelDialog();
        if(listView!=null) {
            listView.onRefreshComplete();
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footer);
                listView.onFootLoadingComplete();
            }
        }
    }

    @Override
    protected void onPause() {
		super.onPause();
		// Page end is reported before the session pause, mirroring the start-then-resume order in
		// onResume.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
    }
}
