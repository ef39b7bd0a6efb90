/*
 * Runs a combined search over online schools and articles and shows the first few hits of each. A
 * query from the keyboard or the search button goes to getOnlineSchool, which posts it to the
 * server and hands the parsed lists to mHandler, either directly (what 11) or after
 * JsonUtil.getYoukuImg looks up video pictures (what 10). The handler fills in article pictures
 * and calls afterFinish, which copies the lists into the adapter-backed fields and switches the
 * result, empty and "more" views. Tapping a row or a "more" link opens another screen, and
 * onActivityResult copies changed values back into the rows on screen. A special query on a
 * matching API host instead writes local data to a file.
 */
package com.daltaria.xiaoxin.service.onlineschool;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClassDynamicInfoManager;
import com.daltaria.xiaoxin.manager.ClassDynamicManager;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.manager.ClazzStartEndTimeManager;
import com.daltaria.xiaoxin.manager.NewsManager;
import com.daltaria.xiaoxin.manager.OnlineSchoolArticleManager;
import com.daltaria.xiaoxin.manager.OnlineSchoolManager;
import com.daltaria.xiaoxin.manager.ServiceItemManager;
import com.daltaria.xiaoxin.manager.UserInfoManager;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.service.adapter.OnlineSchoolHomeAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchOnlineSchoolActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Search box. Its text is read again when a "more" link opens, and when a search is re-run
     * after request code 30 returns.
     */
    private EditText search_input;
    private ImageView delete;
    private LinearLayout choose;
    private LinearLayout nodata;
    private LinearLayout ll_school;
    private LinearLayout ll_article;
    private LinearLayout article_title_ll;
    private LinearLayout school_title_ll;
    private LinearLayout back;
    private Button sure;
    private ScrollView result_container;
    private RelativeLayout school_more;
    private RelativeLayout article_more;
    
    /**
     * Both lists show the onlineSchools and articles fields through their adapters, so those
     * fields must be changed in place and never replaced.
     */
    private NoScrollListView article_listview,school_listview;
    private TextView noschoolresult, noarticleresult;
    /**
     * Page size sent as "limit" in every search request. With 2, a section whose "more" link
     * appears (more than one hit) has exactly two hits on screen.
     */
    private int limit = 2;
    
    /**
     * Backing lists owned by the adapters. afterFinish clears them and refills them from each
     * response, and onActivityResult edits single items.
     */
    private ArrayList<OnlineSchool> onlineSchools = new ArrayList<>();
    private ArrayList<Article> articles = new ArrayList<>();
    private OnlineSchoolHomeAdapter articleAdapter;
    private OnlineSchoolHomeAdapter schoolAdapter;

    /**
     * Page name passed to MobclickAgent in onResume and onPause.
     */
    private String mPageName = "SearchOnlineSchoolActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_searchonlineschool);

        // mHandler gets search results on this thread. Both message kinds carry the lists under
        // "articles" and "onlineSchools". Kind 10 also carries "imageJson" and "integers".
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                // A reply can arrive after the screen has closed, and then the views must not be
                // touched.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                Bundle bundle = msg.getData();
                // These locals hide the fields with the same names. They hold the lists just
                // received, which afterFinish then copies into the fields.
                final ArrayList<Article> articles = (ArrayList<Article>) bundle.getSerializable("articles");
                final ArrayList<OnlineSchool> onlineSchools = (ArrayList<OnlineSchool>) bundle.getSerializable("onlineSchools");;
                switch (msg.what){
                    case 10:
                        // integers holds positions in the received article list. Each video
                        // entry's id is matched against the s_url of those articles. For example,
                        // with integers [0, 2] and a video whose id equals articles[2].s_url, only
                        // articles[2].s_pic gets that video's thumbnail.
                        String imageJson = bundle.getString("imageJson");
                        ArrayList<Integer> integers = bundle.getIntegerArrayList("integers");
                        try {
                            JSONObject objects = new JSONObject(imageJson);
                            JSONArray array = objects.getJSONArray("videos");
                            for (int i = 0; i < array.length(); i++) {
                                String picurl = array.getJSONObject(i).getString("thumbnail");
                                String idurl = array.getJSONObject(i).getString("id");
                                for (int k = 0; k < integers.size(); k++) {
                                    if (articles.get(integers.get(k)).s_url.equals(idurl)) {
                                        articles.get(integers.get(k)).s_pic = picurl;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // If the picture JSON can't be parsed, articles keep the pictures they
                            // had and are still shown below.
                            e.printStackTrace();
                        }
                        afterFinish(articles, onlineSchools);

                        break;
                    case 11:
                        afterFinish(articles, onlineSchools);

                        break;

                }
            }
        };

        findViewById();
        initView();
    }

    /**
     * 请求完成之后的处理
     * @param listarticle 文章列表
     * @param listschool 学校列表
     */
    private void afterFinish(ArrayList<Article> listarticle,ArrayList<OnlineSchool> listschool){
        // The choose panel (links to the full school and article searches) is hidden once any
        // search has finished.
        choose.setVisibility(View.GONE);
        if(!listarticle.isEmpty()||!listschool.isEmpty()){
            result_container.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            if(listschool.isEmpty()){
                school_listview.setVisibility(View.GONE);
                school_more.setVisibility(View.GONE);
                noschoolresult.setVisibility(View.VISIBLE);
            }else {
                // Clear and addAll instead of assigning a new list, because schoolAdapter keeps a
                // reference to this field.
                onlineSchools.clear();
                onlineSchools.addAll(listschool);
                schoolAdapter.notifyDataSetChanged();
                school_listview.setVisibility(View.VISIBLE);
                noschoolresult.setVisibility(View.GONE);
                // "More" appears only when the section has more than one hit.
                if(listschool.size()<=1){
                    school_more.setVisibility(View.GONE);
                }else {
                    school_more.setVisibility(View.VISIBLE);
                }
            }
            if(listarticle.isEmpty()){
                article_listview.setVisibility(View.GONE);
                article_more.setVisibility(View.GONE);
                noarticleresult.setVisibility(View.VISIBLE);
            }else {
                // Same in-place refill as for schools, so articleAdapter sees the new items.
                articles.clear();
                articles.addAll(listarticle);
                articleAdapter.notifyDataSetChanged();
                article_listview.setVisibility(View.VISIBLE);
                noarticleresult.setVisibility(View.GONE);
                if(listarticle.size()<=1){
                    article_more.setVisibility(View.GONE);
                }else {
                    article_more.setVisibility(View.VISIBLE);
                }
            }
        }else {
            result_container.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        }
        DialogManager.getInstance().cancelDialog();
    }
    
    @Override
    protected void findViewById() {
        // Binds views and sets this activity as the click listener for back, delete, search, both
        // "more" links and both choose entries. onClick tells them apart by view id.
        search_input= (EditText) findViewById(R.id.et_search);
        delete= (ImageView) findViewById(R.id.delete);
        delete.setOnClickListener(this);
        choose= (LinearLayout) findViewById(R.id.choose);;
        nodata= (LinearLayout) findViewById(R.id.nodata);
        article_title_ll= (LinearLayout) findViewById(R.id.article_title_ll);
        school_title_ll= (LinearLayout) findViewById(R.id.school_title_ll);
        ll_school= (LinearLayout) findViewById(R.id.ll_school);
        ll_school.setOnClickListener(this);
        ll_article= (LinearLayout) findViewById(R.id.ll_article);
        ll_article.setOnClickListener(this);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        sure = (Button) findViewById(R.id.sure);
        sure.setOnClickListener(this);
        result_container = (ScrollView) findViewById(R.id.result_container);

        school_more = (RelativeLayout) findViewById(R.id.school_more);
        school_more.setOnClickListener(this);
        article_more = (RelativeLayout) findViewById(R.id.article_more);
        article_more.setOnClickListener(this);

        article_listview= (NoScrollListView) findViewById(R.id.article_listview);
        school_listview= (NoScrollListView) findViewById(R.id.school_listview);

        noschoolresult= (TextView) findViewById(R.id.noschoolresult);
        noarticleresult= (TextView) findViewById(R.id.noarticleresult);
    }

    @Override
    protected void initView() {
        // The keyboard search action runs the same query as the search button, but without the
        // debug check. Returning false still lets the default editor action run.
        search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Emptiness is judged on the trimmed text, but the untrimmed text is what gets
                    // sent.
                    if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                        // 若内容非空
                        getOnlineSchool(v.getText().toString());
                    } else {
                        // 若内容是空的
                        search_input.setText("");
                        CommonTools.showToast(getApplicationContext(), "请输入搜索的内容");
                    }
                }
                return false;
            }

            });
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box has text. INVISIBLE keeps its space in
                // the layout.
                if (s != null) {
                    if (TextUtils.isEmpty(s.toString())) {
                        delete.setVisibility(View.INVISIBLE);

                    } else {
                        delete.setVisibility(View.VISIBLE);
                    }
                }
            }

            });

        // The last argument selects the row type: 1 for school rows here, 0 for article rows
        // below. The same values are passed to updateItemView.
        schoolAdapter=new OnlineSchoolHomeAdapter(onlineSchools,this,1);
        school_listview.setAdapter(schoolAdapter);
        school_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // canOpen is cleared before starting a screen, so taps that follow open nothing
                // until canOpen is set true again.
                if (canOpen) {
                    canOpen = false;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("school", onlineSchools.get(position));
                    bundle.putInt("position", position);
                    Intent intent;
                    // isFollow "1" opens the details screen with isLoadFromNetwork false. Any
                    // other value opens the news screen. Both use request code 20 and pass
                    // position, which comes back in the result.
                    if(onlineSchools.get(position).isFollow.equals("1")){
                        //跳到在线学校详情
                        bundle.putBoolean("isLoadFromNetwork",false);
                        intent=new Intent(SearchOnlineSchoolActivity.this,OnLineSchoolDetailsActivity.class);
                    }else {
                        //跳到在线学校资讯
                        intent=new Intent(SearchOnlineSchoolActivity.this,OnlineSchoolNewsActivity.class);
                    }

                    intent.putExtras(bundle);
                    startActivityForResult(intent, 20);
                }
            }
        });
        articleAdapter=new OnlineSchoolHomeAdapter(articles,this,0);
        article_listview.setAdapter(articleAdapter);
        // Opens the article in a web view under request code 50. outPosition is passed so the
        // result can be written back to the same row.
        article_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (canOpen) {
                    canOpen = false;
                    Intent intent = new Intent(SearchOnlineSchoolActivity.this,WebviewJavaScriptActivityS.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("article", articles.get(position));
                    bundle.putInt("outPosition", position);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 50);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 20 && resultCode == 30) {
                int position = data.getIntExtra("position", -1);
                OnlineSchool onlineSchool = (OnlineSchool) data.getSerializableExtra("school");
                // The position is checked again against the current list, because a new search may
                // have replaced the items meanwhile.
                if ((position>-1)&&(position<onlineSchools.size())) {
                    onlineSchools.get(position).isFollow = onlineSchool.isFollow;
                    onlineSchools.get(position).receiveMsg = onlineSchool.receiveMsg;
                    // Only the visible row is redrawn. Its child index is header count + position
                    // - first visible position; for example, no header, position 3, first visible
                    // 2 gives child 1.
                    schoolAdapter.updateItemView(
                            school_listview.getChildAt(school_listview.getHeaderViewsCount() + position - school_listview
                                    .getFirstVisiblePosition()), position,1);

                }
            }else if (requestCode == 30 && resultCode == 40) {
                // Returning from the full search screen re-runs this page's query if the box still
                // has text.
                if (!TextUtils.isEmpty(search_input.getText().toString())) {
                    //刷新搜索列表
                    getOnlineSchool(search_input.getText().toString());
                }
            }else if (requestCode == 50 && resultCode == 60) {
                int outPosition = data.getIntExtra("outPosition", -1);
                Article article = (Article) data.getSerializableExtra("article");
                // Copies collectId and the like and read counts back, so the row matches what the
                // article screen changed.
                if ((outPosition>-1)&&(outPosition<articles.size())) {
                    articles.get(outPosition).collectId = article.collectId;
                    articles.get(outPosition).s_like_num = article.s_like_num;
                    articles.get(outPosition).s_read_num = article.s_read_num;
                    articleAdapter.updateItemView(
                            article_listview.getChildAt(article_listview.getHeaderViewsCount() + outPosition - article_listview
                                    .getFirstVisiblePosition()), outPosition,0);

                }
            }
        }catch (Exception e){

        }

    }

    @Override
    public void onClick(View v) {
        // Handles every click listener set in findViewById, chosen by view id.
        switch (v.getId()){
            case R.id.back://返回键
                finish();
                break;
            case R.id.delete:
                search_input.setText("");
                break;
            case R.id.sure:
                if (TextUtils.isEmpty(search_input.getText().toString().trim())) {
                    // 若是无内容
                    search_input.setText("");
                    CommonTools.showToast(getApplicationContext(), "请输入搜索的内容");
                } else {
                    // This exact trimmed query, together with an API base URL containing the given
                    // host text, writes a data file instead of searching. generateFile runs at
                    // once only when checkPermission returns false. Code 20 is the request code
                    // that onRequestPermissionsResult checks.
                    if (search_input.getText().toString().trim().equals("%android$debug&")
                            && Global.UrlApi.contains("staging.host.example")) {
                        // 是否拥有读写SD卡权限
                        if (!CommonTools.checkPermission(SearchOnlineSchoolActivity.this, null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 20)) {
                            generateFile();
                        }
                    } else {
                        //获取搜索数据
                        getOnlineSchool(search_input.getText().toString());
                    }
                }
                break;
            // Both "more" links open the full search with isFocus true and the current query as
            // "parm". They use openActivity, so no result comes back here.
            case R.id.school_more:
                if (canOpen) {
                    canOpen = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "school");
                    bundle.putBoolean("isFocus",true);
                    bundle.putString("parm",search_input.getText().toString());
                    openActivity(SearchSchoolArticleActivity.class,bundle);
                }
                break;
            case R.id.article_more:
                if (canOpen) {
                    canOpen = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "article");
                    bundle.putBoolean("isFocus",true);
                    bundle.putString("parm",search_input.getText().toString());
                    openActivity(SearchSchoolArticleActivity.class,bundle);
                }
                break;
            // Both choose entries open the full search with isFocus false and no query, under
            // request code 30. A 40 result then re-runs this page's search.
            case R.id.ll_school:
                //搜索相关的学校
                if (canOpen) {
                    canOpen = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "school");
                    bundle.putBoolean("isFocus",false);
                    Intent intent = new Intent(SearchOnlineSchoolActivity.this, SearchSchoolArticleActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 30);
                }
                break;
            case R.id.ll_article:
                //搜索相关文章
                if (canOpen) {
                    canOpen = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "article");
                    bundle.putBoolean("isFocus",false);
                    Intent intent = new Intent(SearchOnlineSchoolActivity.this, SearchSchoolArticleActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 30);
                }
                break;
        }

    }

    /**
     * 生成数据文件
     */
    private void generateFile() {
        // Runs on a background thread because it reads every local store and writes a file.
        // Results are reported on the UI thread through runOnUiThread.
        new MyThread(this) {
            @Override
            public void run() {
                super.run();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                try {
                    // ServiceItemManager needs this user to list its data. uid is passed twice as
                    // getSingleUser expects.
                    User user = UserInfoManager.getInstance(getApplicationContext()).getSingleUser(uid, uid, "1");
                    // 读取数据库信息并写入file
                    StringBuffer sb = new StringBuffer(5000);
                    sb.append(ClassDynamicInfoManager.getInstance(getApplicationContext()).getAllData())
                            .append(ClassDynamicManager.getInstance(getApplicationContext()).getAllData())
                            .append(ClazzListManager.getInstance(getApplicationContext()).getAllData())
                            .append(ClazzStartEndTimeManager.getInstance(getApplicationContext()).getAllData())
                            .append(NewsManager.getInstance(getApplicationContext()).getAllData())
                            .append(OnlineSchoolArticleManager.getInstance(getApplicationContext()).getAllData())
                            .append(OnlineSchoolManager.getInstance(getApplicationContext()).getAllData())
                            .append(ServiceItemManager.getInstance(getApplicationContext()).getAllData(user))
                            .append(UserInfoManager.getInstance(getApplicationContext()).getAllData())
                            .append(UserPreference.getInstance(getApplicationContext()).getAllData());

                    // Any existing "data" file in Global.filePath is deleted and created again, so
                    // each dump replaces the one before.
                    File file = new File(Global.filePath, "data");
                    if (file.isFile() && file.exists()) {
                        file.delete();// 删除文件
                    }

                    file.createNewFile();//创建文件
                    FileOutputStream fos = new FileOutputStream(file);//写流
                    // getBytes() with no charset encodes the text in the platform's default
                    // charset.
                    fos.write(sb.toString().getBytes());
                    fos.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonTools.showToast(getApplicationContext(), "Success");
                        }

                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonTools.showToast(getApplicationContext(), "Failure");
                        }

                    });
                }
            }
        }.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 20) {
            try {
                // 用户是否同意权限,同意之后才能进行下一步操作
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 同意
                    // 生成data文件
                    generateFile();
                } else {// 拒绝
                    // 提示框
                    CustomSureDialog.getInstance().createAlertDialog(this, getString(R.string.open_external_storage), "知道了", new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomSureDialog.getInstance().cancelAlertDialog();
                        }
                    }).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    /**
     * 获取搜索数据
     * @param parm 搜索关键字
     */
    private void getOnlineSchool(final String parm) {
        if (NetworkUtils.isNetworkAvailable(SearchOnlineSchoolActivity.this)){
            DialogManager.getInstance().createLoadingDialog(this, "正在搜索中...").show();
            try {
                String url= Global.BoBoApi+"v1/searchPage";
                ArrayMap<String,String> map=new ArrayMap<>();
                // Uid and AccessToken go in the map argument. The JSON body carries the query, key
                // "all" and a first page of size limit.
                map.put("Uid",uid);
                map.put("AccessToken",token);
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("parm",parm);
                jsonObject.put("key","all");
                jsonObject.put("start",0);
                jsonObject.put("limit",limit);
                NetConnectTools.getInstance().postData(url, map, null, jsonObject.toString(), new NetConnectTools
                        .CallBackListen() {
                    @Override
                    public void onSuccess(String result) {

                        try {
                            // JsonUtil.getSchoolArticle returns the two lists, plus "integers"
                            // (positions of articles that need a picture lookup) and "videoIds"
                            // when there are any.
                            ArrayMap<String, Object> map = JsonUtil.getSchoolArticle(result, true,
                                    true, false);
                            ArrayList<OnlineSchool> listschool = (ArrayList<OnlineSchool>) map.get("onlineSchools");
                            ArrayList<Article> listarticle = (ArrayList<Article>) map.get("articles");
                            ArrayList<Integer> integers = (ArrayList<Integer>) map.get("integers");
                            Message message = mHandler.obtainMessage(11);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("articles", listarticle);
                            bundle.putSerializable("onlineSchools", listschool);
                            // With no articles to look up, message 11 goes out at once. Otherwise
                            // the bundle is handed to JsonUtil.getYoukuImg together with mHandler,
                            // and handleMessage then expects message 10 with "imageJson".
                            if (integers.isEmpty()) {
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            } else {
                                String videoIds = (String) map.get("videoIds");
                                bundle.putIntegerArrayList("integers", integers);
                                //获取优酷视频图片
                                JsonUtil.getYoukuImg(videoIds, mHandler, bundle);
                            }

                        }catch (Exception e){
                            // A parse failure, including a missing "integers" entry, shows the
                            // request-failed toast and closes the dialog. The previous results
                            // stay on screen.
                            CommonTools.outputError(e);
                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                            DialogManager.getInstance().cancelDialog();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onFinished() {

                    }
                });

            } catch (JSONException e) {
                // Can only come from building the JSON body. The dialog is closed because no
                // request was sent.
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();
            }

        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and is ended in onPause under the same mPageName, so the two
        // calls must stay paired.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
