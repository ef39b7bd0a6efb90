/*
 * Shows the article feed of one online school, combining pages read from the local database with
 * newer articles fetched from the server. onCreate reads the school, its list position and a
 * follow flag from the launching intent and builds a handler. initView then starts a database page
 * load on a worker thread. The handler appends that page and, when the school has unread messages,
 * calls getArticle for anything newer than the newest shown item. Network results reach
 * afterFinish, which prepends them to the list, stores them in the database and sets newData for
 * later paging. Each finish in this class first sets result code 30, so the caller can update the
 * school's row.
 */
package com.daltaria.xiaoxin.service.onlineschool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.OnlineSchoolArticleManager;
import com.daltaria.xiaoxin.manager.OnlineSchoolManager;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.service.adapter.OnlineSchoolNewsAdapter;
import com.daltaria.xiaoxin.service.topedu.CallOtherOpeanFile;
import com.daltaria.xiaoxin.service.topedu.FileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @DESCRIPTION <在线学校讯息列表>
 */
public class OnlineSchoolNewsActivity extends BaseActivity {
    /**
     * Sent as "limit" in every network request body, next to start; both keep the value 0 in this
     * class.
     */
    private final int limit = 0;
    private CustomListView listview;
    private OnlineSchoolNewsAdapter adapter;
    private String mPageName = "OnlineSchoolNewsActivity";
    /**
     * Backs the adapter. An item is either a single Article or an ArrayList<Article> group, which
     * is why each reader checks instanceof before casting.
     */
    private ArrayList<Object> list = new ArrayList<Object>();
    private View footer;
    private OnlineSchool onlineSchool;
    /**
     * Row of this school in the caller's list, echoed back in every result so that row can be
     * updated; -1 when the extra is absent.
     */
    private int position = 0;
    private ImageView nodata;
    private int start = 0;
    /**
     * Cleared once a database page comes back empty; after that, footer loading only completes and
     * queries nothing.
     */
    private boolean canLoad = true;
    /**
     * Taken from the details screen result and returned on back, so the caller learns whether the
     * school was deleted.
     */
    private boolean isDelete = false;
    private boolean follow = false;
    /**
     * Number of articles stored by the last afterFinish, passed to getArticlesByPage together with
     * the page number.
     */
    private int newData = 0;
    /**
     * Next database page to read. It starts at 1 and rises after every page, including an empty
     * one.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(OnlineSchoolNewsActivity.this);
        setContentView(R.layout.activity_onlineschool_news);
        Intent intent = getIntent();
        onlineSchool = (OnlineSchool) intent.getSerializableExtra("school");
        position = intent.getIntExtra("position", -1);
        follow = intent.getBooleanExtra("follow", false);
        // Message what 0 is the first database page and 1 a further page, both with the list in
        // msg.obj. What 10 and 11 carry network articles in the "articles" bundle entry, and 10
        // also carries video thumbnails.
        mHandler = new BaseActivity.MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops results that arrive after the activity has begun finishing, when its views
                // are no longer shown.
                if (activity != null && !activity.isFinishing()) {
                    Bundle bundle = msg.getData();
                    ArrayList<Object> objects = (ArrayList<Object>) bundle.getSerializable("articles");
                    int type = bundle.getInt("type", 0);
                    // Local variable that hides the field, holding the database page for what 0
                    // and 1; the field is reached as OnlineSchoolNewsActivity.this.list.
                    ArrayList<Object> list = (ArrayList<Object>) msg.obj;
                    switch (msg.what) {
                        case 0:
                            if (list.isEmpty()) {
                                canLoad = false;
                            }
                            currentPage++;
                            // Re-reads the school from the database; its creation time is the
                            // lower bound when nothing is cached yet.
                            OnlineSchool school = OnlineSchoolManager.getInstance(getApplicationContext()).getOneSchool(uid, onlineSchool.p_id);
                            if (list.isEmpty()) {
                                // Empty cache but unread messages: asks the server for everything
                                // newer than the school's creation. The dialog stays open until
                                // afterFinish closes it.
                                if (onlineSchool.msgNum > 0) {
                                    getArticle(1, school.s_create_time);
                                } else {
                                    // 数据库没有数据，也没有未读讯息
                                    DialogManager.getInstance().cancelDialog();
                                    nodata.setVisibility(View.VISIBLE);
                                    listview.setVisibility(View.GONE);
                                }
                            } else {
                                OnlineSchoolNewsActivity.this.list.addAll(list);
                                adapter.notifyDataSetChanged();
                                // 如果有未读信息则走网络请求
                                if (onlineSchool.msgNum > 0) {
                                    Article article;
                                    // The newest cached item comes first. For a grouped image-text
                                    // entry the first article of the group supplies the time, so a
                                    // group created at time T asks only for articles after T.
                                    if (list.get(0) instanceof Article) {
                                        article = (Article) list.get(0);
                                    } else {
                                        ArrayList<Article> articles = (ArrayList<Article>) list.get(0);
                                        article = articles.get(0);
                                    }
                                    getArticle(1, article.s_creater_time);
                                } else {
                                    adapter.notifyDataSetChanged();
                                    DialogManager.getInstance().cancelDialog();
                                }
                            }
                            break;
                        case 1:
                            // 加载更多
                            if (list.isEmpty()) {
                                canLoad = false;
                            }
                            currentPage++;
                            OnlineSchoolNewsActivity.this.list.addAll(list);
                            adapter.notifyDataSetChanged();
                            listview.removeFooterView(footer);
                            listview.onFootLoadingComplete();
                            break;
                        case 10:
                            // "integers" holds indices into objects of the video articles, and
                            // "imageJson" holds the thumbnail response.
                            ArrayList<Integer> integers = bundle.getIntegerArrayList("integers");
                            String imageJson = bundle.getString("imageJson");
                            try {
                                JSONObject jsonObject = new JSONObject(imageJson);
                                JSONArray objArr = jsonObject.getJSONArray("videos");
                                // Every video is compared with every listed index, so 3 videos and
                                // 3 indices give nine checks; an article takes the thumbnail whose
                                // id equals its s_url.
                                for (int i = 0; i < objArr.length(); i++) {
                                    String id = objArr.getJSONObject(i).getString("id");
                                    String thumbnail = objArr.getJSONObject(i).getString("thumbnail");
                                    for (int j = 0; j < integers.size(); j++) {
                                        Object obj = objects.get(integers.get(j));
                                        if (obj instanceof Article) {
                                            Article article = (Article) obj;
                                            if (article.s_url.equals(id)) {
                                                article.s_pic = thumbnail;
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure leaves the remaining pictures unset, but the
                                // articles are still shown through afterFinish.
                                e.printStackTrace();
                            }
                            afterFinish(type, objects);
                            break;
                        case 11:
                            afterFinish(type, objects);
                            break;
                    }
                }
            }
        };
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the same result as onBackPressed, so both ways out report the
                        // school, position and flags identically.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("school", onlineSchool);
                        bundle.putInt("position", position);
                        bundle.putBoolean("isDelete", isDelete);
                        bundle.putBoolean("follow", follow);
                        intent.putExtras(bundle);
                        setResult(30, intent);
                        finish();
                    }
                })
                .setTitle(
                        onlineSchool.s_name.length() > 8 ? onlineSchool.s_name
                                .substring(0, 8) + "..." : onlineSchool.s_name)
                .setRightImageBackgroundRes(R.mipmap.onlineschool_details)
                .setRightImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // canOpen, inherited from BaseActivity, is cleared before launching so
                        // that a second quick tap opens nothing.
                        if (canOpen) {
                            canOpen = false;
                            Intent intent = new Intent(
                                    OnlineSchoolNewsActivity.this,
                                    OnLineSchoolDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("school", onlineSchool);
                            bundle.putInt("position", position);
                            intent.putExtras(bundle);
                            // Request code 20 is matched in onActivityResult, where result 30 can
                            // close this screen as well.
                            startActivityForResult(intent, 20);
                        }
                    }
                });
        listview = (CustomListView) findViewById(R.id.listview);
        listview.state = 5;
        listview.changeHeadViewOfState();
        nodata = (ImageView) findViewById(R.id.nodata);

        // initView inflates a fresh footer into this field, and that later instance is the one
        // added and removed.
        footer = getLayoutInflater().inflate(R.layout.footer, null);
    }

    private void removeOnlineCount() {
        // Subtracts this school's unread count from the app-wide total before zeroing it; zeroing
        // first would subtract nothing. The stored count is then cleared and the onlinenum action
        // is broadcast.
        Global.onlinecount -= onlineSchool.msgNum;
        onlineSchool.msgNum = 0;
        OnlineSchoolManager.getInstance(getApplicationContext()).clearMsgNum(onlineSchool.p_id, uid);
        Intent intent = new Intent("com.exiaoxin.service.onlinenum");
        sendBroadcast(intent);
    }

    @Override
    protected void initView() {

        // The adapter holds the same list instance that the handler and afterFinish change, so
        // notifyDataSetChanged shows their changes.
        adapter = new OnlineSchoolNewsAdapter(list, OnlineSchoolNewsActivity.this);

        adapter.setOnItemClickListener(new OnlineSchoolNewsAdapter.OnItemClickListener() {
            @Override
            public void onVideoItemClick(int position, Article article) {
                if (canOpen) {
                    canOpen = false;
                    Intent intent = new Intent(
                            OnlineSchoolNewsActivity.this,
                            WebviewJavaScriptActivityS.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("article", article);
                    // Only the outer position is sent, so onActivityResult later sees inPosition
                    // -1 and skips the collect update.
                    bundle.putInt("outPosition", position);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 50);
                }
            }

            @Override
            public void onFileItemClick(int position, Article article) {
                if (!TextUtils.isEmpty(article.s_url)) {
                    // URLs of 7 characters or fewer are ignored, as are empty ones.
                    if (article.s_url.length() > 7) {
                        if (canOpen) {
                            canOpen = false;
                            File file;
                            try {
                                // The cached path joins the file name without its extension with
                                // the URL's last segment: fileName "notes.pdf" and a URL ending in
                                // "/a1.pdf" give files/<uid>/notesa1.pdf.
                                file = new File(Global.filePath
                                        + "files/"
                                        + uid
                                        + "/"
                                        + article.fileName.substring(0,
                                        article.fileName.lastIndexOf("."))
                                        + article.s_url.substring(
                                        article.s_url.lastIndexOf("/") + 1));
                            } catch (Exception e) {
                                // Reached when fileName has no dot, so substring(0, -1) throws, or
                                // when fileName is null; this path uses only the URL's last
                                // segment.
                                file = new File(Global.filePath
                                        + "files/"
                                        + uid
                                        + "/"
                                        + article.s_url.substring(article.s_url
                                        .lastIndexOf("/") + 1));
                            }
                            if (file.exists()) {
                                CallOtherOpeanFile callOtherOpeanFile = new CallOtherOpeanFile();
                                callOtherOpeanFile.openFile(getApplicationContext(),
                                        file);
                            } else {
                                // Not downloaded yet: FileActivity gets the URL, name, size and
                                // abstract it needs to fetch the file.
                                Bundle bundle = new Bundle();
                                bundle.putString("downUrl", article.s_url);
                                bundle.putString("fileName",
                                        article.fileName);
                                bundle.putInt("fileSize",
                                        article.fileSize);
                                bundle.putString("brief",
                                        article.s_abstract);
                                openActivity(FileActivity.class, bundle);
                            }
                        }
                    }
                }
            }

            @Override
            public void onImageTextItemClick(int outPositioin, int inPosition, Article article) {
                if (canOpen) {
                    canOpen = false;
                    Intent intent = new Intent(
                            OnlineSchoolNewsActivity.this,
                            WebviewJavaScriptActivityS.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("article", article);
                    bundle.putInt("outPosition", outPositioin);
                    bundle.putInt("inPosition", inPosition);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 50);
                }
            }
        });
        listview.setAdapter(adapter);
        // 打开dialog
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        OnlineSchool school = OnlineSchoolManager.getInstance(getApplicationContext()).getOneSchool(uid, onlineSchool.p_id);
        // The school passed in may carry an old unread count; the stored value decides whether
        // getArticle runs.
        onlineSchool.msgNum = school.msgNum;
        footer = View.inflate(this, R.layout.footer, null);
        listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {

            @Override
            public void addFoot() {
                // The footer is only shown while further pages may exist.
                if (canLoad) {
                    listview.addFooterView(footer);
                } else {
                    listview.onFootLoadingComplete();
                }

            }
        });
        listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if (canLoad) {
                    // Message what 1 appends the page, removes the footer and ends the loading
                    // state.
                    getNativeArticle(1);
                } else {
                    listview.onFootLoadingComplete();
                }
            }
        });
        // Message what 0 starts the first-page flow, which may continue with a network request.
        getNativeArticle(0);
    }

    /**
     * 查询数据库文章
     *
     * @param msgwhat
     */
    private void getNativeArticle(final int msgwhat) {
        // The query runs off the main thread; its result comes back through mHandler with msgwhat
        // as the message what and the page as obj.
        new MyThread(OnlineSchoolNewsActivity.this) {
            @Override
            public void run() {
                super.run();
                if (activity != null && !activity.isFinishing()) {
                    // Reads pages of 10, passing newData along with currentPage.
                    ArrayList<Object> list = OnlineSchoolArticleManager.getInstance(getApplicationContext()).getArticlesByPage(uid, onlineSchool.p_id, newData, currentPage, 10);
                    Message message = mHandler.obtainMessage(msgwhat, list);
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * /v1/getOldArticles/{Pid} POST 获取本频道的公众号信息
     *
     * @param type 0->查询以前的讯息 ,1-> 查询新消息
     */
    private void getArticle(final int type, String time) {
        if (NetworkUtils.isNetworkAvailable(OnlineSchoolNewsActivity.this)) {
            try {
                // POSTs to v1/getOldArticles for this school; the map carries the Uid and
                // AccessToken values.
                String url = Global.BoBoApi + "v1/getOldArticles/"
                        + onlineSchool.p_id;
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("Uid", uid);
                map.put("AccessToken", token);

                JSONObject jsonObject = new JSONObject();
                // Only type 1 is used in this class, always with an explicit time.
                if (type == 0) {
                    // 查询以前的讯息
                    jsonObject.put("time", time);
                    jsonObject.put("type", 0);
                } else if (type == 1) {
                    // 查询新讯息
                    jsonObject.put("time", time);
                    jsonObject.put("type", 1);
                } else {
                    // 其他情况以列表最后一条讯息的时间和id查询
                    Object object = list.get(list.size() - 1);
                    if (object instanceof Article) {
                        Article article = (Article) object;
                        jsonObject.put("time", article.s_creater_time);
                        jsonObject.put("id", article.f_groups_id);
                    } else {
                        ArrayList<Article> articles = (ArrayList<Article>) object;
                        jsonObject.put("time", articles.get(0).s_creater_time);
                        jsonObject.put("id", articles.get(0).f_groups_id);
                    }

                }
                jsonObject.put("start", start);
                jsonObject.put("limit", limit);
                NetConnectTools.getInstance().postData(url, map, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        //如果网络链接成功，清空未读讯息数
                        removeOnlineCount();
                        ArrayMap<String, Object> map = JsonUtil.getOldArticle(result);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("articles", (ArrayList<Object>) map.get("articles"));
                        bundle.putInt("type", type);
                        // "integers" lists positions of video articles; when it is empty the
                        // thumbnail lookup is skipped and message 11 is sent at once.
                        ArrayList<Integer> integers = (ArrayList<Integer>) map.get("integers");
                        if (integers.isEmpty()) {
                            Message message = mHandler.obtainMessage(11);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } else {
                            bundle.putIntegerArrayList("integers", integers);
                            // Handler case 10 expects this bundle together with an "imageJson"
                            // entry holding a "videos" array.
                            JsonUtil.getYoukuImg((String) map.get("videoIds"), mHandler, bundle);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        // Closing the dialog on error keeps the screen usable after a failed
                        // request.
                        onRefreshLoadingComplete();
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                onRefreshLoadingComplete();
            }

        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
            // Without a network no request is made; the dialog is closed and a toast is shown.
            onRefreshLoadingComplete();
        }
    }

    /**
     * Runs from handler cases 10 and 11 with the type passed to getArticle and the parsed
     * articles.
     */
    private void afterFinish(int type, final ArrayList<Object> objects) {
        // type为0或1时，把网络获取的讯息插到列表前面
        if (type == 0 || type == 1) {
            // Inserting at index 0 keeps network articles, which are newer than cached ones, on
            // top: cached [A, B] with fetched [C] becomes [C, A, B].
            list.addAll(0, objects);
        }
        // Shows the empty image only when neither the cache nor the server supplied anything.
        if (list.isEmpty()) {
            listview.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (!objects.isEmpty()) {
            // Stored with uid and a constant 0, so later database pages include these articles.
            OnlineSchoolArticleManager.getInstance(getApplicationContext()).insertAllOnlineSchoolArticle(objects, uid, 0);
        }
        // Set even when nothing arrived, replacing the previous count.
        newData = objects.size();
        onRefreshLoadingComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Result 30 from the details screen carries the school and an isdelete flag.
        if (requestCode == 20 && resultCode == 30) {
            OnlineSchool school = (OnlineSchool) intent
                    .getSerializableExtra("school");
            boolean isdelete = intent.getBooleanExtra("isdelete", false);
            onlineSchool = school;

            isDelete = isdelete;
            // When isFollow is "1" the details result is passed on unchanged and this screen
            // closes.
            if (school.isFollow.equals("1")) {
                setResult(30, intent);
                finish();
            } else {
                if (isdelete) {
                    // Deletion clears the shown list and reveals the empty image.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    nodata.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 50 && resultCode == 60) {
            boolean isDelete = intent.getBooleanExtra("isDelete", false);
            OnlineSchool nSchool = (OnlineSchool) intent.getSerializableExtra("school");
            if (nSchool != null) {
                // If the follow state changed or is "-1", the new school and position are passed
                // up and this screen closes.
                if (!nSchool.isFollow.equals(onlineSchool.isFollow) || nSchool.isFollow.equals("-1")) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("school", nSchool);
                    intent1.putExtra("position", position);
                    setResult(30, intent1);
                    finish();
                } else {
                    onlineSchool = nSchool;
                }
            }

            // Processing goes on after finish is requested, so the list is still updated here.
            if (!isDelete) {
                int outPosition = intent.getIntExtra("outPosition", -1);
                int inPosition = intent.getIntExtra("inPosition", -1);
                Article article = (Article) intent
                        .getSerializableExtra("article");
                // Both positions are set only by image-text clicks, so the item at outPosition is
                // read as an ArrayList<Article>. The returned collectId is copied into the
                // matching group entry.
                if (outPosition > -1 && inPosition > -1 && list != null) {
                    if (outPosition < list.size()) {
                        ArrayList<Article> articles = (ArrayList<Article>) list.get(outPosition);
                        if (articles != null) {
                            if (inPosition < articles.size()) {
                                articles.get(inPosition).collectId = article.collectId;
                            }
                        }
                    }
                }
            } else {
                // A delete from the web view empties the list.
                list.clear();
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 50 && resultCode == 30) {
            OnlineSchool school = (OnlineSchool) intent
                    .getSerializableExtra("school");
            // Same forwarding as for the details screen, but the current position is added to the
            // returned intent.
            if (school.isFollow.equals("1")) {
                intent.putExtra("position", position);
                setResult(30, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it builds the same result as the top bar's left button and then
        // finishes.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("school", onlineSchool);
        bundle.putInt("position", position);
        bundle.putBoolean("isDelete", isDelete);
        bundle.putBoolean("follow", follow);
        intent.putExtras(bundle);
        setResult(30, intent);
        finish();
    }

    private void onRefreshLoadingComplete() {
        DialogManager.getInstance().cancelDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page tracking is opened here and closed in onPause under the same mPageName.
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
        // Only asks the VM to collect garbage; the VM may ignore the request.
        System.gc();
    }

}
