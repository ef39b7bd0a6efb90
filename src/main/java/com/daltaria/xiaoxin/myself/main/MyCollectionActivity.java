/*
 * Shows the user's saved collection entries in a paged ListView and lets them open, search or
 * delete entries. getCollection posts a start offset and a limit of 10 to the getCollects
 * endpoint. Each page either goes straight to the handler as message 11, or, when video entries
 * are reported, is passed with the handler to JsonUtil.getYoukuImg; the handler's case 10 expects
 * that bundle plus an imageJson string. The fields start, canLoading, isLoading, saves and header
 * are shared by the scroll listener, network callbacks, handler and onActivityResult. A broadcast,
 * a deletion or a child screen's result resets start and reloads.
 */
package com.daltaria.xiaoxin.myself.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.Save;
import com.daltaria.xiaoxin.model.Teacher;
import com.daltaria.xiaoxin.myself.adapter.SaveAdapter;
import com.daltaria.xiaoxin.service.nearbyedu.InstitutionInfoActivity;
import com.daltaria.xiaoxin.service.onlineschool.WebviewJavaScriptActivityS;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends BaseActivity {

    private ListView list_save;

    private EditText et_search;

    /**
     * Loading footer; whether it is attached (footer count 1) is what the scroll-state listener
     * checks before fetching the next page.
     */
    private View footer;

    /**
     * Placeholder image made visible whenever the list ends up empty or a request fails.
     */
    private ImageView nodata;

    /**
     * Bottom delete dialog, built lazily on the first long press and reused after that.
     */
    private Dialog dialog;

    public MyCollectionActivity(){

    }

    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    private final String mPageName = "MyCollectionActivity";

    private SaveAdapter saveAdapter;

    /**
     * Backing list shared with SaveAdapter; a row's list position is used directly as its index
     * here.
     */
    private ArrayList<Save> saves = new ArrayList<>();

    /**
     * Offset of the next page to request: it rises by limit after each non-empty page, is reset to
     * 0 for a full reload and drops by one after a delete. After two full pages it is 20.
     */
    private int start = 0;

    private int limit = 10;

    /**
     * Set when the scroll listener starts a fetch and cleared only in onLoadComplete, so an idle
     * scroll cannot start a second request while one is running.
     */
    private boolean isLoading = false;

    /**
     * Turned false once a page returns fewer than limit items, or a later page is empty, so the
     * footer stops being added at the list end.
     */
    private boolean canLoading = true;

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and may update views directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Page with no video entries: an empty page shows the placeholder and a toast,
                // otherwise rows are appended.
                case 11:
                    ArrayList<Save> savedList = (ArrayList<Save>) msg.getData().getSerializable("saves");
                    if (savedList.isEmpty()) {
                        nodata.setVisibility(View.VISIBLE);
                        CommonTools.showToast(getApplicationContext(), "没有找到文章信息");
                    }
                    if (!savedList.isEmpty()) {
                        nodata.setVisibility(View.GONE);
                        list_save.setVisibility(View.VISIBLE);
                        saves.addAll(savedList);
                        saveAdapter.notifyDataSetChanged();
                    }
                    onLoadComplete();
                    break;
                // Page whose video entries need thumbnails: integers holds indexes into save of
                // those entries. Each object in the videos array is matched by id against their
                // videoUrl. For example, integers [0,3] and a video whose id equals
                // save[3].videoUrl sets save[3].pic to that thumbnail.
                case 10:
                    Bundle bundle = msg.getData();
                    ArrayList<Save> save = (ArrayList<Save>) bundle.getSerializable("saves");
                    ArrayList<Integer> integers = bundle.getIntegerArrayList("integers");
                    String imageJson = bundle.getString("imageJson");
                    try {
                        JSONArray objArr = new JSONObject(imageJson).getJSONArray("videos");
                        for (int i = 0; i < objArr.length(); i++) {
                            String id = objArr.getJSONObject(i).getString("id");
                            String thumbnail = objArr.getJSONObject(i).getString("thumbnail");
                            for (int j = 0; j < integers.size(); j++) {
                                if (save.get(integers.get(j)).videoUrl.equals(id)) {
                                    save.get(integers.get(j)).pic = thumbnail;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (save.isEmpty()) {
                        nodata.setVisibility(View.VISIBLE);
                        CommonTools.showToast(getApplicationContext(), "没有找到文章信息");
                    }
                    if (!save.isEmpty()) {
                        nodata.setVisibility(View.GONE);
                        list_save.setVisibility(View.VISIBLE);
                        saves.addAll(save);
                        saveAdapter.notifyDataSetChanged();
                    }

                    // Both handler cases end here so the footer is removed and isLoading is
                    // cleared.
                    onLoadComplete();
                    break;
            }
        }

        ;
    };

    /**
     * Row last long-pressed, read by the delete button when it is clicked; -1 before any long
     * press.
     */
    private int position = -1;

    /**
     * Request headers reused by every call; each request clears the map and puts Uid and
     * AccessToken again.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_save);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter(Global.ADDANDDELETECOLLECTION);
        registerReceiver(broadcastReceiver, intentFilter);
        // Views must be bound before initView, which uses list_save and footer.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitle("收藏")
                .build();

        list_save = (ListView) findViewById(R.id.list_save);

        // Inflated without a parent and kept hidden until the scroll listener attaches it.
        footer = getLayoutInflater().inflate(R.layout.footer, null);
        footer.setVisibility(View.GONE);
        nodata = (ImageView) findViewById(R.id.nodata);

        et_search = (EditText) findViewById(R.id.et_search);
        // Opens the search screen with the current saves under request code 20; canOpen blocks a
        // second screen from a repeated tap.
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canOpen) {
                    canOpen = false;
                    Intent intent = new Intent(MyCollectionActivity.this, SearchMyCollectionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("saves", saves);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 20);
                }
            }
        });
    }

    @Override
    protected void initView() {
        // Adding a header before setAdapter makes the ListView wrap the adapter so footers can be
        // added later on older platform versions. Removing it at once keeps list positions equal
        // to indexes in saves.
        View view = new View(this);
        saveAdapter = new SaveAdapter(this, saves);
        list_save.addHeaderView(view);
        list_save.setAdapter(saveAdapter);
        list_save.removeHeaderView(view);
        //滚动监听
        list_save.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fetch only when scrolling settles to idle with the footer attached and no
                // request running.
                if (!isLoading && list_save.getFooterViewsCount() == 1) {//上拉加载
                    if (scrollState == SCROLL_STATE_IDLE) {
                        isLoading = true;
                        getCollection();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index of the last visible row. With firstVisibleItem 5 and 6 visible rows it is
                // 10, which is the last row when totalItemCount is 11. lastPos 0 (a single row)
                // and -1 (nothing visible) do not count as reaching the end.
                int lastPos = firstVisibleItem + visibleItemCount - 1;
                if (totalItemCount >= 0 && lastPos == totalItemCount - 1 //滑到最后一项时
                        && list_save.getFooterViewsCount() == 0 && (lastPos != 0 && lastPos != -1) && canLoading) {
                    list_save.addFooterView(footer);
                    footer.setVisibility(View.VISIBLE);
                }
            }
        });
        list_save.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                if (canOpen) {
                    canOpen = false;
                    Save save = saves.get(position);
                    // Entries with both html and platId are articles opened in the web view with
                    // request code 20. Any other entry is looked up as a nearby institution or
                    // teacher.
                    if (!CommonTools.isEmpty(save.html) && !CommonTools.isEmpty(save.platId)) {
                        Intent intent = new Intent(MyCollectionActivity.this, WebviewJavaScriptActivityS.class);
                        Bundle bundle = new Bundle();
                        Article article = new Article();
                        article.collectId = save.collectId;
                        article.p_id = save.id;
                        article.s_creator = save.platId;
                        article.s_html = save.html;
                        article.s_pic = save.pic;
                        article.s_title = save.title;
                        article.platName = save.paltTitle;
                        article.platImg = save.paltPic;
                        article.platId = save.platId;
                        // Returned by the web view as outPosition in the result-60 case so the row
                        // can be removed.
                        bundle.putInt("outPosition", position);
                        bundle.putSerializable("article", article);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 20);
                    } else {
                        DialogManager.getInstance().createLoadingDialog(MyCollectionActivity.this, getString(R.string.onloading)).show();
                        getNearbyEdu(save.id, position);
                    }
                }
            }
        });

        list_save.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored for the reused dialog's delete button, which reads it when clicked.
                MyCollectionActivity.this.position = position;
                showDialog();
                return true;
            }
        });
        // First page is requested with start 0 behind a loading dialog.
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        getCollection();
    }

    /**
     * 取消加载进度条
     */
    private void onLoadComplete() {
        // The footer is removed only if it is attached; its count drives both scroll callbacks.
        if (list_save.getFooterViewsCount() == 1) {
            footer.setVisibility(View.GONE);
            list_save.removeFooterView(footer);
        }
        isLoading = false;
        DialogManager.getInstance().cancelDialog();
    }

    //********************************    内容加载                  ********************************

    private void getNearbyEdu(String id, final int position) {
        //检查网络链接
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Looks up the institution or teacher for a saved id and opens its page with request
            // code 40, passing the row position so a result can refer back to it.
            try {
                String url = Global.BoBoApi + "v1/near/3/0/1";
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("Uid", uid);
                header.put("AccessToken", token);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", id);
                jsonObject.put("sortField", "n.s_create_time");
                jsonObject.put("distance", -1);
                jsonObject.put("type", -1);
                // Only the first entry of the returned list is opened. An empty list, an error or
                // no network shows a toast and sets canOpen again.
                NetConnectTools.getInstance().postData(url, header, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        ArrayList<Teacher> list = JsonUtil.getTeacherInstitution(result);
                        if (list.isEmpty()) {
                            CommonTools.showToast(getApplicationContext(), "无法找到相应的机构或教师");
                            canOpen = true;
                        } else {
                            Intent intent = new Intent(MyCollectionActivity.this, InstitutionInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("teacher", list.get(0));
                            bundle.putInt("position", position);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 40);
                        }
                        // Cancelled on both branches, since the caller showed the loading dialog
                        // before this request.
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        DialogManager.getInstance().cancelDialog();
                        canOpen = true;
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
            canOpen = true;
        }
    }

    /**
     * Requests one page at the current start offset; the callback updates start and canLoading and
     * hands the rows to the handler.
     */
    private void getCollection() {
        //检查网络链接
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = Global.BoBoApi + "v1/getCollects";

            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid", uid);
            header.put("AccessToken", token);
            JSONObject json = new JSONObject();
            try {
                json.put("start", start);
                json.put("limit", limit);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetConnectTools.getInstance().postData(url, header, null, json.toString(),
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            ArrayMap<String, Object> map = JsonUtil.getCollection(result);
                            ArrayList<Save> saveList = (ArrayList<Save>) map.get("saves");
                            ArrayList<Integer> integers = (ArrayList<Integer>) map.get("integers");
                            // An empty first page hides the list and shows the placeholder; an
                            // empty later page only marks the end of the data.
                            if (saveList.isEmpty()) {
                                if (start == 0) {
                                    list_save.setVisibility(View.GONE);
                                    nodata.setVisibility(View.VISIBLE);
                                    DialogManager.getInstance().cancelDialog();
                                } else {
                                    canLoading = false;
                                }
                                onLoadComplete();
                            } else {
                                // A reload from offset 0 replaces the list instead of appending;
                                // the new rows are appended later by the handler.
                                if (start == 0) {
                                    saves.clear();
                                }
                                // With limit 10, a page of 7 rows sets canLoading false, and a
                                // page of 10 rows means more may follow.
                                if (saveList.size() < limit) {
                                    canLoading = false;
                                } else {
                                    canLoading = true;
                                }
                                // The offset advances now, before any thumbnails arrive, so the
                                // next fetch asks for the following page.
                                start += limit;
                                // With no video entries the page goes straight to the handler as
                                // message 11. Otherwise JsonUtil.getYoukuImg receives the handler
                                // and a bundle holding saves and integers.
                                if (integers.isEmpty()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("saves", saveList);
                                    Message message = handler.obtainMessage();
                                    message.setData(bundle);
                                    message.what = 11;
                                    handler.sendMessage(message);
                                } else {
                                    String videoIds = (String) map.get("videoIds");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("saves", saveList);
                                    bundle.putIntegerArrayList("integers", integers);
                                    JsonUtil.getYoukuImg(videoIds, handler, bundle);
                                }
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                            // On failure the placeholder is shown and loading state is reset so
                            // scrolling can retry.
                            nodata.setVisibility(View.VISIBLE);
                            onLoadComplete();
                            canOpen = true;
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
            // With no network, isLoading is still cleared so a later idle scroll can try again.
            onLoadComplete();
        }
    }

    /**
     * An add or delete of a collection triggers a reload from offset 0; the first non-empty page
     * then clears saves.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Global.ADDANDDELETECOLLECTION.equals(intent.getAction())) {
                start = 0;
                getCollection();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Return from the institution page: the row is removed if the returned teacher or article
        // carries an empty collection value. The list is then cleared and reloaded from offset 0
        // either way.
        if (requestCode == 40 && resultCode == 50) {
            int position = data.getIntExtra("position", -1);
            Teacher teacher = (Teacher) data.getSerializableExtra("teacher");
            Article article = (Article) data.getSerializableExtra("article");

            if (position != -1 && (position < saves.size()) &&
                    ((teacher != null && TextUtils.isEmpty(teacher.collection)) ||
                            (article != null && TextUtils.isEmpty(article.collectId)))) {
                saves.remove(position);
                saveAdapter.notifyDataSetChanged();
                if (saves.isEmpty()) {
                    nodata.setVisibility(View.VISIBLE);
                }
            }
            saves.clear();
            saveAdapter.notifyDataSetChanged();
            start = 0;
            getCollection();
        } else if (requestCode == 20 && resultCode == 30) {
            //搜索的回调页面
            String deleteIds = data.getStringExtra("deleteIds");
            if (!CommonTools.isEmpty(deleteIds)) {
                String[] _deleteIds = deleteIds.split(";");
                for (String id : _deleteIds) {
                    for (int i = 0; i < saves.size(); i++) {
                        if (saves.get(i).id.equals(id)) {
                            saves.remove(i);
                            saveAdapter.notifyDataSetChanged();
                            if (saves.isEmpty()) {
                                nodata.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                }
            }
        }else if(requestCode==20&&resultCode==60){
            // Return from the article web view: the row at outPosition is removed if the article's
            // collectId came back empty.
            int position = data.getIntExtra("outPosition", -1);
            Article article = (Article) data.getSerializableExtra("article");
            if (position != -1 && (position < saves.size()) && (article != null && TextUtils.isEmpty(article.collectId))) {
                saves.remove(position);
                saveAdapter.notifyDataSetChanged();
                if (saves.isEmpty()) {
                    nodata.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds the dialog once. Its listeners read the position field at click time, so the reused
     * dialog always acts on the latest long-pressed row.
     */
    private void showDialog() {
        if (dialog == null) {
            //填充布局文件
            View view = LayoutInflater.from(this).inflate(R.layout.layout_mycollection_deletecollect_dialog, null);
            Button deleteButton = (Button) view.findViewById(R.id.delete_collection);
            Button item_popupwindows_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

            item_popupwindows_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row with non-empty html is deleted through the article endpoint, any other
                    // row through the nearby endpoint.
                    delCollect(!CommonTools.isEmpty(saves.get(position).html), position);
                    dialog.dismiss();
                }
            });

            dialog = new Dialog(this, R.style.chooseDialog);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
        Window window = dialog.getWindow();
        // Bottom gravity and full screen width are applied again after each show.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(this);
        window.setAttributes(lp);
    }

    /**
     * Deletes by collectId, choosing the endpoint from isArticle; the row is removed locally only
     * after the server call succeeds.
     */
    private void delCollect(boolean isArticle, final int position) {
        //检查网络链接
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url;
            if (isArticle) {
                url = Global.BoBoApi + "v1/delCollect/" + saves.get(position).collectId;
            } else {
                url = Global.BoBoApi + "v1/delNearCollect/" + saves.get(position).collectId;
            }

            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().requestData(url, header, null, 1, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // The offset drops by one because the deleted row no longer counts toward the
                    // rows already fetched.
                    start--;
                    saves.remove(position);
                    saveAdapter.notifyDataSetChanged();
                    if (saves.isEmpty()) {
                        nodata.setVisibility(View.VISIBLE);
                        list_save.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                }

                @Override
                public void onFinished() {
                    // onFinished fetches again from the current offset after success or failure.
                    getCollection();
                }
            });
        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }


    //********************************   建立周期                  ********************************

    @Override
    public void onResume() {
        super.onResume();
        // Starts page and session tracking; onPause ends them in the matching order.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

}
