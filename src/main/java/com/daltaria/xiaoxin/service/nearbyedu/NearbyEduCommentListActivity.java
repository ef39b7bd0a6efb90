/*
 * Shows the paged list of comments for one place, identified by the "platId" extra, fetched from a
 * POST endpoint. onCreate wires the top bar and list, shows a loading dialog, then calls
 * getCommentList with flag 0. Pull-to-refresh calls it with flag 1 and the first item's
 * createTime. Reaching the footer calls it with flag -1 and the last item's id and createTime.
 * Each reply either merges into the shared comments list the adapter reads or shows the empty
 * image, then resets the refresh and footer indicators. Leaving by the back key or the top-bar
 * back returns result code 9 with the first comment and its total count.
 */
package com.daltaria.xiaoxin.service.nearbyedu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Comment;
import com.daltaria.xiaoxin.service.adapter.NearbyEduCommentListAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyEduCommentListActivity extends BaseActivity {
    private final String mPageName = "NearbyEduCommentListActivity";

    private CustomListView listview;
    private ImageView nodata;

    private int start = 0;
    /**
     * Page size, sent as "limit" and compared with each page's size to decide whether paging
     * continues.
     */
    private int limit = 10;
    private String platId = "";
    private NearbyEduCommentListAdapter adapter;
    /**
     * Gates footer paging: addFoot and onFootLoading only fetch while this is true, and onSuccess
     * sets it from the size of each page.
     */
    private boolean canLoading = true;
    private View footer;
    private View footerAll;

    /**
     * The same list instance is handed to the adapter in initView, so rows are added in place and
     * notifyDataSetChanged shows them; index 0 feeds refresh and the returned result, the last
     * entry feeds paging.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    private String name = "";
    private String subject = "";
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_nearbyeducommentlist);
        findViewById();
        initView();
        DialogManager.getInstance().createLoadingDialog(this,
                getString(R.string.onloading)).show();
        getCommentList(0, "", "");
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // The result is only set when at least one comment is loaded; with none, no result
                // is set here before finishing.
                if (comments.size() != 0 && comments.size() > 0) {
                    intent.putExtra("totalComment", Integer.valueOf(comments.get(0).allNumComment));
                    intent.putExtra("comment", comments.get(0));
                    // Result code 9 carries "totalComment", read from the first comment, and that
                    // comment itself under "comment".
                    setResult(9, intent);
                }
                finish();
            }
        }).setTitle("评价列表");
        listview = (CustomListView) findViewById(R.id.listview);
        nodata = (ImageView) findViewById(R.id.nodata);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // platId becomes the last path segment of the request URL; name, subject and type are only
        // passed through to the adapter.
        platId = intent.getStringExtra("platId");
        name = intent.getStringExtra("name");
        subject = intent.getStringExtra("subject");
        type = intent.getIntExtra("type", 0);
        adapter = new NearbyEduCommentListAdapter(this, comments, name, subject, type);
        listview.setAdapter(adapter);
        // footer is the loading row shown while a page is fetched; footerAll is attached once a
        // short page shows nothing more remains.
        footer = View.inflate(this, R.layout.footer, null);
        footerAll = View.inflate(this, R.layout.footall, null);

        listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // 一定要加try catch 接住错误
                try {
                    // With no comments loaded, get(0) throws IndexOutOfBoundsException, which the
                    // catch below absorbs so no request is sent.
                    getCommentList(1, "", comments.get(0).createTime);
                } catch (Exception e) {
                }

            }
        });

        listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // While more pages may exist the loading footer is attached; otherwise the list is
                // told loading is done so it does not wait for a fetch.
                if (canLoading) {
                    listview.addFooterView(footer);
                } else {
                    listview.onFootLoadingComplete();
                }

            }
        });
        listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (canLoading) {
                    // The last comment's id and createTime act as the cursor for the next older
                    // page.
                    getCommentList(-1, comments.get(comments.size() - 1).commentId, comments.get(comments.size() - 1).createTime);
                } else {
                    listview.onFootLoadingComplete();
                }

            }
        });
    }

    /**
     * Called at the end of every path of getCommentList (reply, error, JSON failure, no network)
     * so neither the pull header nor the footer spinner is left running.
     */
    private void refreshLoadingFinish() {
        listview.onRefreshComplete();
        if (listview.getFooterViewsCount() > 0) {
            listview.removeFooterView(footer);
            listview.onFootLoadingComplete();
        }
    }

    private int i = 1;

    /**
     * flag is 0 for the first load, 1 for refresh and -1 for the next page; id and createTime are
     * the cursor, empty on the first load.
     */
    private void getCommentList(int flag, String id, String createTime) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                String url = Global.BoBoApi + "v1/nearComment/1/" + (platId);

                ArrayMap<String, String> map = new ArrayMap<String, String>();
                // The user's uid and token travel as the Uid and AccessToken headers.
                map.put("Uid", uid);
                map.put("AccessToken", token);

                JSONObject jsonObject = new JSONObject();
                // The body carries the flag as "type", the page size, a fixed start of 0, and the
                // cursor as "id" and "time".
                jsonObject.put("type", flag);
                jsonObject.put("limit", limit);
                jsonObject.put("start", 0);
                jsonObject.put("id", id);
                jsonObject.put("time", createTime);

                NetConnectTools.getInstance().postData(url, map, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Closes the loading dialog that onCreate opened before the first
                            // request.
                            DialogManager.getInstance().cancelDialog();
                            ArrayList<Comment> list = JsonUtil.getNearbyEduCommentList(result);
                            if (list.isEmpty()) {
                                // Only the first load swaps the list for the no-data image; an
                                // empty refresh or page keeps the rows already shown.
                                if (flag == 0) {
                                    nodata.setVisibility(View.VISIBLE);
                                    listview.setVisibility(View.GONE);
                                }

                                // Example: with 3 comments held an empty page stops paging; with
                                // 10 or more held, canLoading keeps its value.
                                if (comments.size() < limit) {
                                    canLoading = false;
                                }
                            } else {
                                if (flag == 1) {
                                    // Refresh results go in front of the existing rows; first-load
                                    // and page results are appended.
                                    comments.addAll(0, list);
                                } else {
                                    comments.addAll(list);
                                }
                                // For a page load, a full page (10 items) suggests there may be more;
                                // a short page, for example 4, ends paging and adds the "all loaded"
                                // footer. A refresh leaves paging as it is.
                                if (flag != 1 && list.size() >= limit) {
                                    canLoading = true;
                                } else if (flag != 1) {
                                    canLoading = false;
                                    listview.addFooterView(footerAll);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            // Runs after either branch so the indicators are cleared whether or
                            // not rows arrived.
                            refreshLoadingFinish();
                        } catch (Exception e) {
                            // A parse or UI failure is only printed; the reply is then dropped and
                            // the indicators are not reset.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Writer writer = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(writer);
                        ex.printStackTrace(printWriter);
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            cause.printStackTrace(printWriter);
                        }
                        // Clears the indicators, closes the dialog and shows the request-failure
                        // toast.
                        refreshLoadingFinish();
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                // If building the JSON body fails, nothing is sent and the indicators are cleared.
                refreshLoadingFinish();
            }
        } else {
            // Without a network no request is made; the toast is shown and the indicators and
            // dialog are cleared at once.
            CommonTools.showToast(this, R.string.useless_network);
            refreshLoadingFinish();
            DialogManager.getInstance().cancelDialog();
        }
    }

    public void onResume() {
        super.onResume();
        // Umeng page tracking starts here under mPageName and ends in onPause under the same name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Same result handling as the top-bar back button.
        Intent intent = new Intent();

        if (comments.size() != 0 && comments.size() > 0) {
            intent.putExtra("totalComment", Integer.valueOf(comments.get(0).allNumComment));
            intent.putExtra("comment", comments.get(0));
            setResult(9, intent);
        }
        finish();
    }
}
