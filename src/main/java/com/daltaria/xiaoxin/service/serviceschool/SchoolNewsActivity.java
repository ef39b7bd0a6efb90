package com.daltaria.xiaoxin.service.serviceschool;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.News;
import com.daltaria.xiaoxin.model.OutNews;
import com.daltaria.xiaoxin.service.adapter.ListNewsAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 校信资讯：用户所在班级的学校发来的最新一页资讯。同一时间发出的几条合成一项（一条大图加下面的列表），
 * 点一条打开资讯详情；标题栏右边“历史资讯”打开全部资讯（HistoryXxnewsActivity）
 */
public class SchoolNewsActivity extends BaseActivity {

    private CustomListView listview;
    private TextView no_data;
    private ListNewsAdapter adapter;
    private ArrayList<OutNews> data = new ArrayList<>();
    private JSONArray schoolIdArr = new JSONArray();
    private final String mPageName = "SchoolNewsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_school_news);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        listview = (CustomListView) findViewById(R.id.listview);
        no_data = (TextView) findViewById(R.id.no_data);
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(getString(R.string.school_news)).setRightText("历史资讯").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(HistoryXxnewsActivity.class);
            }
        });
    }

    @Override
    protected void initView() {
        adapter = new ListNewsAdapter(this, data, true);
        listview.setAdapter(adapter);
        listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                getNews();
            }
        });
        // 各班级的学校，同一学校只发一次
        ArrayList<Clazz> clazzs = ClazzListManager.getInstance(this).getAllClazz(uid);
        ArrayList<String> schoolIds = new ArrayList<>();
        for (Clazz clazz : clazzs) {
            if (!CommonTools.isEmpty(clazz.schoolId) && !schoolIds.contains(clazz.schoolId)) {
                schoolIds.add(clazz.schoolId);
                schoolIdArr.put(clazz.schoolId);
            }
        }
        DialogManager.getInstance().createLoadingDialog(this, "正在加载...").show();
        getNews();
    }

    private void getNews() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().cancelDialog();
            listview.onRefreshComplete();
            CommonTools.showToast(this, R.string.useless_network);
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("newsType", "校信资讯");
            obj.put("schoolIds", schoolIdArr);
            obj.put("flag", "-1");
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("AccessToken", token);
            header.put("Uid", uid);
            NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/schools/searchnews", header, null, obj.toString(),
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            ArrayList<News> list = JsonUtil.getNewsJson(result);
                            data.clear();
                            data.addAll(group(list));
                            adapter.notifyDataSetChanged();
                            no_data.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.showToast(SchoolNewsActivity.this, R.string.fail_to_request);
                        }

                        @Override
                        public void onFinished() {
                            DialogManager.getInstance().cancelDialog();
                            listview.onRefreshComplete();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            DialogManager.getInstance().cancelDialog();
        }
    }

    /**
     * 新的在前；发布时间相同的几条（一次发出的）合成一项
     */
    private static ArrayList<OutNews> group(ArrayList<News> list) {
        Collections.sort(list, new Comparator<News>() {
            @Override
            public int compare(News a, News b) {
                return String.valueOf(b.newsTime).compareTo(String.valueOf(a.newsTime));
            }
        });
        ArrayList<OutNews> out = new ArrayList<>();
        OutNews last = null;
        for (News news : list) {
            if (last == null || !String.valueOf(news.newsTime).equals(last.listNews.get(0).newsTime)) {
                last = new OutNews();
                out.add(last);
            }
            last.listNews.add(news);
        }
        return out;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.setCanOpen(true);
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
