/*
 * Shows the user's red packages in a paged list, fetching one window of entries per request from
 * the userBonus API using the current start and end offsets. onCreate builds the handler, looks up
 * the views, binds the adapter to the redPackages list and then requests the first page. Both
 * request methods parse the response and post the parsed list to the handler as message 1, which
 * appends it and advances the window. The handler and the footer-loading listeners share the
 * start, end and canLoad fields; canLoad is cleared once a load-more request returns an empty
 * body, and after that the footer no longer triggers requests.
 */
package com.daltaria.xiaoxin.myself.redpackage;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.RedPackage;
import com.daltaria.xiaoxin.myself.adapter.RedPackageAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RedPackageActivity extends BaseActivity {


    private final String mPageName = "RedPackageActivity";
    private CustomListView redpackage_list;
    private RedPackageAdapter redPackageAdapter;
    private ArrayList<RedPackage> redPackages;
    private ImageView no_data;
    /**
     * Passed unchanged as the first path segment of every request, so with the initial values the
     * first URL ends in "userBonus/300001/0/9".
     */
    private int type = 300001;
    /**
     * start and end form the offset window sent in the URL and begin ten apart; the handler moves
     * both by 10 after each non-empty page, so the second request asks for 10/19.
     */
    private int start = 0;
    private int end = 9;
    /**
     * Cleared only by an empty load-more response; it is never set back to true, so paging stops
     * for the rest of this activity's life.
     */
    private boolean canLoad = true;
    private View footer;
    /**
     * One shared map reused by both request methods; each call clears it and writes the current
     * token and uid before sending.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_red_package);
        // The handler must be assigned before getAllRedPackage runs, because both success
        // callbacks post their parsed list to it.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops results that arrive after the screen is gone or closing, so late network
                // replies do not touch its views.
                if (activity == null || activity.isFinishing()) return;
                switch (msg.what) {
                    case 1:
                        ArrayList<RedPackage> data = (ArrayList<RedPackage>) msg.obj;
                        // A non-empty page is appended and the window shifts by ten; for example,
                        // after the first page start goes from 0 to 10 and end from 9 to 19.
                        if (data != null && data.size() > 0) {
                            redPackages.addAll(data);
                            redPackageAdapter.notifyDataSetChanged();
                            if (data.size() >= 1) {
                                start = start + 10;
                                end = end + 10;
                            } else {
                                start = start + data.size();
                            }
                        } else {
                            // An empty or unparsed page shows the placeholder and closes any
                            // loading dialog, but leaves start and end unchanged.
                            no_data.setVisibility(View.VISIBLE);
                            CommonTools.showToast(getApplicationContext(), "没有红包了");
                            DialogManager.getInstance().cancelDialog();
                        }
                        break;
                }
            }
        };
        findViewById();
        initView();
        getAllRedPackage(type, start, end);
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setTitle("红包")
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        redpackage_list = (CustomListView) findViewById(R.id.redpackage_list);
        no_data = (ImageView) findViewById(R.id.no_data);


    }

    @Override
    protected void initView() {
        // The adapter holds this same list instance, so addAll in the handler followed by
        // notifyDataSetChanged shows the new rows without rebinding.
        redPackages = new ArrayList<RedPackage>();
        redPackageAdapter = new RedPackageAdapter(redPackages, this, 0);
        redpackage_list.setAdapter(redPackageAdapter);
        redpackage_list.state = 5;
        redpackage_list.changeHeadViewOfState();

        footer = View.inflate(this, R.layout.footer, null);

        // When paging has been stopped, the list is told loading is complete at once instead of
        // showing the footer.
        redpackage_list.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {

                if (canLoad) {
                    redpackage_list.addFooterView(footer);
                } else {
                    redpackage_list.onFootLoadingComplete();
                }

            }
        });
        // Load-more requests reuse the current start and end, which the handler has already
        // advanced past the rows shown.
        redpackage_list.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (canLoad) {
                    getLoadRedPackage(type, start, end);
                } else {
                    redpackage_list.onFootLoadingComplete();
                }
            }
        });
    }

    /**
     * Loads the first page behind a modal loading dialog; every response path closes the dialog.
     */
    private void getAllRedPackage(int type, int start, int end) {
        if (NetworkUtils.isNetworkAvailable(RedPackageActivity.this)) {
            String urlapi = Global.UrlApi + "api/v2/account/userBonus/" + type + "/"
                    + start + "/"
                    + end;
            DialogManager.getInstance().createLoadingDialog(this,
                    getString(R.string.onloading)).show();
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("AccessToken", token);
            header.put("Uid", uid);
            NetConnectTools.getInstance().getData(urlapi, header,
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String string) {
                            DialogManager.getInstance().cancelDialog();
                            if (CommonTools.isEmpty(string)) {
                                // An empty body hides the list only when nothing has been loaded
                                // yet; otherwise the loaded rows stay visible and only the toast
                                // appears.
                                if (redPackages.size() <= 0) {
                                    redpackage_list.setVisibility(View.GONE);
                                    no_data.setVisibility(View.VISIBLE);
                                } else {
                                    redpackage_list.setVisibility(View.VISIBLE);
                                    no_data.setVisibility(View.GONE);
                                }
                                CommonTools.showToast(getApplicationContext(), "您还没有红包");
                            } else {
                                ArrayList<RedPackage> data = JsonUtil.getRedPackage(string);
                                Message msg = mHandler.obtainMessage();
                                msg.obj = data;
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                                // If a footer is still attached from a load-more, it is finished
                                // and removed so the list does not keep its loading row.
                                if (redpackage_list.getFooterViewsCount() == 1) {
                                    redpackage_list.onFootLoadingComplete();
                                    redpackage_list
                                            .removeFooterView(footer);
                                }
                            }
                        }

                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.outputError(ex);
                            CommonTools.showToast(getApplicationContext(),
                                    R.string.fail_to_request);
                            DialogManager.getInstance().cancelDialog();
                        }

                    });
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(getApplicationContext(),
                    R.string.useless_network);
        }
    }

    /**
     * Loads the next page without a dialog; each path, whether success, empty body, error or no
     * network, ends by completing foot loading and removing the footer, so the list always leaves
     * its loading state.
     */
    private void getLoadRedPackage(int type, int start, int end) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            String urlapi = Global.UrlApi + "api/v2/account/userBonus/" + type + "/"
                    + start + "/"
                    + end;
            if (!header.isEmpty()) {
                header.clear();
            }

            header.put("AccessToken", token);
            header.put("Uid", uid);
            NetConnectTools.getInstance().getData(urlapi, header,
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String string) {
                            if (CommonTools.isEmpty(string)) {
                                CommonTools.showToast(getApplicationContext(),
                                        "没有红包了");
                                // An empty body is treated as the end of the data, which makes
                                // both footer listeners stop requesting.
                                canLoad = false;
                            } else {
                                ArrayList<RedPackage> data = JsonUtil.getRedPackage(string);
                                Message msg = mHandler.obtainMessage();
                                msg.obj = data;
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            }
                            redpackage_list.onFootLoadingComplete();
                            redpackage_list.removeFooterView(footer);
                        }

                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.outputError(ex);
                            CommonTools.showToast(getApplicationContext(),
                                    R.string.fail_to_request);
                            redpackage_list.onFootLoadingComplete();
                            redpackage_list.removeFooterView(footer);
                        }
                    });
        } else {
            CommonTools.showToast(getApplicationContext(),
                    R.string.useless_network);
            redpackage_list.onFootLoadingComplete();
            redpackage_list.removeFooterView(footer);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd and onPause pair with onPageStart and onResume below under the same page name,
        // so analytics time each visit to this screen.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

}
