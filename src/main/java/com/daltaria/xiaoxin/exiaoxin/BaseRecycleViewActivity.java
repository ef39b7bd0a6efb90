/*
 * Base activity for RecyclerView screens that wraps the list in a SwipeToLoadLayout and acts as
 * its refresh and load-more listener. findViewById binds the layout and registers this activity.
 * After that, pull-down calls onRefresh and pull-up calls onLoadMore, and both hand off to
 * getDataFromServer with REFRISH or LOADMORE. Responses go to the abstract parseSuccessData and
 * parseErrorData. Empty bodies, exceptions, errors and no network clear both swipe states through
 * refreshLoadingFinish. Page start and end are reported to Umeng analytics in onResume and
 * onPause.
 */
package com.daltaria.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.view.CustomRefreshHeader;
import com.umeng.analytics.MobclickAgent;

/**
 * 下拉刷新和自动加载更多基类，接口子类实现，默认自动加载和自动刷新，子类可设置
 *
 */
public abstract class BaseRecycleViewActivity extends BaseActivity implements OnRefreshListener,OnLoadMoreListener {
    public ImageView nodata;
    public RecyclerView list;
    /**
     * Passed with each request and back to the parse hooks so the subclass knows which gesture a
     * response answers.
     */
    public static final int REFRISH = 0;//刷新
    public static final int LOADMORE = 1; //加载更多
    public View footer;
	/**
	 * Runtime class name, so analytics records each subclass separately.
	 */
	public String mPageName = getClass().getName();
	public String murl;
    public boolean canLoad = true;
    private SwipeToLoadLayout swipeToLoadLayout;
    private CustomRefreshHeader refresh_header;
    private View load_foot;

    /**
     * swipeToLoadLayout is set in findViewById, so this must not be called before onCreate has
     * bound the views.
     */
    public void setLoadMoreEnable(boolean b){
        swipeToLoadLayout.setLoadMoreEnabled(b);
    }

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
        setContentView(R.layout.activity_base_recycleview);
        AppManager.getInstance().addActivity(this);
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        load_foot = findViewById(R.id.swipe_load_more_footer);
        swipeToLoadLayout.setRefreshHeaderView(refresh_header);
        swipeToLoadLayout.setLoadMoreFooterView(load_foot);
        list = (RecyclerView) findViewById(R.id.swipe_target);
        nodata = (ImageView) findViewById(R.id.nodata);
        // Registering this activity is what routes the swipe gestures to onRefresh and onLoadMore
        // below.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    /**
     * Empty here; subclasses override it to set up the list after the views are bound.
     */
    @Override
    protected void initView() {

    }

    private void initListener() {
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
        // Without network, no request is made and the else branch clears the swipe state.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayMap<String,String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("Accesstoken", token);
            // Uid and Accesstoken come from inherited fields and are sent with the subclass's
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
                                        // Flags other than REFRISH or LOADMORE get only the toast,
                                        // with no swipe reset.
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
                            CommonTools.showToast(BaseRecycleViewActivity.this, R.string.fail_to_request);
                            DialogManager.getInstance().cancelDialog();
                            if (flag == REFRISH || flag == LOADMORE) {
                                refreshLoadingFinish();
                            }
                            // Called after the swipe state is cleared, so subclass error handling
                            // starts from an idle layout.
                            parseErrorData(flag);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        } else {
            // Same reset as the error path; both swipe states end even though no request was sent.
            if (flag == REFRISH || flag == LOADMORE) {
                refreshLoadingFinish();
            }
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        }
    }

    /**
     * Subclasses must implement both hooks, and the success hook is responsible for calling
     * refreshLoadingFinish.
     */
    public abstract void parseSuccessData(String result,int flag);

    public abstract void parseErrorData(int flag);

    public abstract String getRefrishUrl();

    public abstract String getRefrishParamer();

    public abstract String getLoadMoreParamer();

    /**
     * Both states are cleared whichever one was active, so one method serves either flag.
     */
    public void refreshLoadingFinish() {
        swipeToLoadLayout.setLoadingMore(false);
        swipeToLoadLayout.setRefreshing(false);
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

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Uses the same URL as refresh; only the load-more parameter string differs.
        getDataFromServer(getRefrishUrl(), LOADMORE, getLoadMoreParamer());
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Pull-down refetches from the refresh URL with the refresh parameters, tagged REFRISH.
        getDataFromServer(getRefrishUrl(), REFRISH, getRefrishParamer());
    }
}
