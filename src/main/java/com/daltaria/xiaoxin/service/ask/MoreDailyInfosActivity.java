/*
 * Shows a scrolling feed of daily Q&A entries from the getAllDailyInfo endpoint, grouped under
 * date headers that stay pinned at the top. The first request sends an empty beginTime. Its JSON
 * is turned into one flat list of section and item beans, which the adapter and scroll listener
 * both read. When the adapter asks for more through LoadMoreListener, the lastTime of the final
 * row is sent as the next beginTime, the new rows are appended to the same list, and the adapter
 * is notified. While scrolling, the top bar title follows the date of the first visible row.
 */
package com.daltaria.xiaoxin.service.ask;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.MoreDailyInfoData;
import com.daltaria.xiaoxin.model.PinnedSectionBean;
import com.daltaria.xiaoxin.service.adapter.DailyInfosAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.PinnedSectionListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter calls back into loadMoreDate when the user reaches the end of the list.
 */
public class MoreDailyInfosActivity extends BaseActivity implements DailyInfosAdapter.LoadMoreListener {
  DailyInfosAdapter adapter;
  PinnedSectionListView list;
  /**
   * Holds only the groups from the latest response; each request replaces it.
   */
  ArrayList<MoreDailyInfoData.GroupBean> data = new ArrayList<>();
  /**
   * The one backing list for the adapter, and the list that onScroll indexes by position, so rows
   * must only ever be appended to it in display order.
   */
  ArrayList<PinnedSectionBean> pinnedSectionBeanList = new ArrayList<>();
  /**
   * Read from the last row's bean just before a paging request is sent.
   */
  private String lastTime = "";
  String scrowTime;
  ImageView nodata;
  protected TopBarBuilder topBarBuilder;
  private View topbar;
  /**
   * Today's date as six characters, for example "03月15日", compared with the first six characters
   * of each group time.
   */
  private String nowTimeStr;
  boolean scrowFlag = true;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_more_daily_infos);
    AppManager.getInstance().addActivity(this);
    // initView must run before any response arrives, because the callbacks compare against
    // nowTimeStr, which it sets.
    initView();
    findViewById();
    initData();
    getDate();
  }

  private void initData() {
  }

  @Override
  protected void findViewById() {
    list = (PinnedSectionListView) findViewById(R.id.list);
    nodata = (ImageView) findViewById(R.id.nodata);
  }

  private void getDate() {
    if (NetworkUtils.isNetworkAvailable(this)) {

      DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
      ArrayMap<String, String> map = new ArrayMap<>();
      // Credentials travel as request headers; token and uid are inherited from BaseActivity.
      map.put("AccessToken", token);
      map.put("Uid", uid);
      JSONObject content = new JSONObject();
      try {
        // An empty beginTime asks for the first page.
        content.put("beginTime", "");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/getAllDailyInfo", map, null, content.toString(), new NetConnectTools.CallBackListen() {
        @Override
        public void onSuccess(String result) {
          DialogManager.getInstance().cancelDialog();
          Gson gson = new Gson();
          // A null or empty data list falls through to the no-data image.
          data = gson.fromJson(result, MoreDailyInfoData.class).getData();
          if (data != null &&!data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
              // Keeps the month-and-day prefix, for example "03月15日 ..." becomes "03月15日", so it
              // can be matched against today's string.
              String time = data.get(i).getTime().substring(0, 6);
              // Days other than today get their own section header
              if (!nowTimeStr.equals(time)) {
                PinnedSectionBean titlePinnedSectionBean = new PinnedSectionBean();
                titlePinnedSectionBean.setType(PinnedSectionBean.SECTION);
                MoreDailyInfoData.GroupBean.DailyListBean dailyListBean = new MoreDailyInfoData.GroupBean.DailyListBean();
                dailyListBean.setS_createtime(data.get(i).getTime());
                titlePinnedSectionBean.setDailyListBean(dailyListBean);
                pinnedSectionBeanList.add(titlePinnedSectionBean);
              }
              // Each item gets its group's date, so onScroll can read a date from any row, and the
              // group's lastTime, which loadMoreDate uses as the paging cursor.
              for (int j = 0; j < data.get(i).getDailyList().size(); j++) {
                PinnedSectionBean content = new PinnedSectionBean();
                content.setDailyListBean(data.get(i).getDailyList().get(j));
                // This changes the same object the bean already holds, so doing it after
                // setDailyListBean still updates the row.
                data.get(i).getDailyList().get(j).setS_createtime(data.get(i).getTime());
                content.setType(PinnedSectionBean.Item);
                content.setLastTime(data.get(i).getLastTime());
                pinnedSectionBeanList.add(content);
              }
            }
            // The adapter is built with the shared list itself, so the later appends in
            // loadMoreDate show up once notifyDataSetChanged runs.
            adapter = new DailyInfosAdapter(pinnedSectionBeanList, MoreDailyInfosActivity.this);
            adapter.setListener(MoreDailyInfosActivity.this);
            list.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            list.setAdapter(adapter);

            // The listener is only set once rows exist, because onScroll indexes into the list by
            // firstVisibleItem.
            initScrowlistener();
          } else {
            list.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
          }

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
          CommonTools.outputError(ex);
          DialogManager.getInstance().cancelDialog();
          CommonTools.showToast(MoreDailyInfosActivity.this, R.string.fail_to_request);
          canOpen = true;
        }

        @Override
        public void onFinished() {

        }
      });
    } else {
      CommonTools.showToast(this, R.string.useless_network);
    }
  }

  /**
   * Keeps the top bar title matched to the first visible row, falling back to the default title
   * for today's rows and for the top of the list.
   */
  private void initScrowlistener() {
    list.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Section rows store the full group time and item rows copy it in, so every row has a date
        // to slice.
        String time = pinnedSectionBeanList.get(firstVisibleItem).getDailyListBean().getS_createtime().substring(0, 6);
        if (nowTimeStr.equals(time)) {
          topBarBuilder.setTitle("问答日报");
        } else {
          scrowTime = pinnedSectionBeanList.get(firstVisibleItem).getDailyListBean().getS_createtime();
          // At position 0 the default title is shown even when the first group is not today.
          if (firstVisibleItem == 0) {
            topBarBuilder.setTitle("问答日报");
          } else {
            topBarBuilder.setTitle(pinnedSectionBeanList.get(firstVisibleItem).getDailyListBean().getS_createtime());
          }

        }
      }
    });
  }

  @Override
  protected void initView() {
    topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header)).setLeftClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    }).setTitle("问答日报");
    Date nowTime = new Date();
    // The same pattern produces the six-character prefix checked in the callbacks, so changing it
    // means changing the substring lengths too.
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    nowTimeStr = dateFormat.format(nowTime);
  }

  @Override
  public void loadMoreDate() {
    // The cursor comes from the last appended row, which is normally an item carrying its group's
    // lastTime.
    lastTime = pinnedSectionBeanList.get(pinnedSectionBeanList.size()-1).getLastTime();
    if (NetworkUtils.isNetworkAvailable(this)) {
      ArrayMap<String, String> map = new ArrayMap<>();
      map.put("AccessToken", token);
      map.put("Uid", uid);
      JSONObject content = new JSONObject();
      try {
        // Unlike the first load, no loading dialog is shown before this request.
        content.put("beginTime",lastTime);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/getAllDailyInfo", map, null, content.toString(), new NetConnectTools.CallBackListen() {
        @Override
        public void onSuccess(String result) {
          DialogManager.getInstance().cancelDialog();
          Gson gson = new Gson();
          data = gson.fromJson(result, MoreDailyInfoData.class).getData();
          // A missing data list is treated as an empty page, so the loop below does nothing.
          if (data == null) {
            data = new ArrayList<>();
          }
          // An empty page turns off further load-more requests, and any non-empty page turns them
          // back on.
          if (data.size() <1) {
            adapter.setEnableLoadMore(false);
          } else {
            adapter.setEnableLoadMore(true);
          }
          for (int i = 0; i < data.size(); i++) {
            String time = data.get(i).getTime().substring(0, 6);
            if (!nowTimeStr.equals(time)) {
              PinnedSectionBean titlePinnedSectionBean = new PinnedSectionBean();
              titlePinnedSectionBean.setType(PinnedSectionBean.SECTION);
              MoreDailyInfoData.GroupBean.DailyListBean dailyListBean = new MoreDailyInfoData.GroupBean.DailyListBean();
              dailyListBean.setS_createtime(data.get(i).getTime());
              titlePinnedSectionBean.setDailyListBean(dailyListBean);
              pinnedSectionBeanList.add(titlePinnedSectionBean);
            }
            for (int j = 0; j < data.get(i).getDailyList().size(); j++) {
              PinnedSectionBean content = new PinnedSectionBean();
              data.get(i).getDailyList().get(j).setS_createtime(data.get(i).getTime());
              content.setDailyListBean(data.get(i).getDailyList().get(j));
              content.setType(PinnedSectionBean.Item);
              content.setLastTime(data.get(i).getLastTime());
              pinnedSectionBeanList.add(content);
            }
          }
          // New rows were appended to the list the adapter already holds, so a notify is enough
          // and no new adapter is created.
          adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
          CommonTools.outputError(ex);
          DialogManager.getInstance().cancelDialog();
          CommonTools.showToast(MoreDailyInfosActivity.this, R.string.fail_to_request);
        }

        @Override
        public void onFinished() {

        }
      });
    } else {
      CommonTools.showToast(this, R.string.useless_network);
    }
  }

  @Override
  public void updateHeard(String time) {

  }
}
