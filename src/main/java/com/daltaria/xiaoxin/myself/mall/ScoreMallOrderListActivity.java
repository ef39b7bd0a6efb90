/*
 * Lists the user's points-mall orders in pages of 10 on top of the base list activity. The base
 * class issues the requests and calls parseSuccessData with flag 0 for a refresh and 1 for a
 * further page. pageFrom holds the offset of the next page: a refresh resets it to 0 and each full
 * page of 10 moves it forward, while canLoad is cleared whenever a page comes back short. Tapping
 * a row opens the order detail screen for that order's id.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.BaseListViewActivity;
import com.daltaria.xiaoxin.model.ProductOrder;
import com.daltaria.xiaoxin.myself.adapter.MyScoreMallOrderAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.TopBarBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城订单
 * 在页面初始化进行第一次加载
 * 上拉加载更多 从start = 0 开始每次增加10 请求limit=10
 */
public class ScoreMallOrderListActivity extends BaseListViewActivity {
    private MyScoreMallOrderAdapter adapter;

    /**
     * One endpoint serves both the first page and later pages; only the start value in the request
     * body differs.
     */
    public static final String loadmoreUrl = Global.UrlApi + "api/v2/orderPhysical/userorders";
    int pageFrom = 0;
    ArrayList<ProductOrder> arrayList = new ArrayList<ProductOrder>();


    /**
     * Body for a further page, with start set to the current pageFrom, for example "10" after one
     * full page. Both values are sent as JSON strings.
     */
    @Override
    public String getLoadMoreParamer() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("start", String.valueOf(pageFrom));//开始
            obj.put("limit", "10");//请求条数
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * A refresh always asks from offset 0, whatever pageFrom holds.
     */
    @Override
    public String getRefrishParamer() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("start", "0");//开始
            obj.put("limit", "10");//请求条数
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public String getRefrishUrl() {
        return loadmoreUrl;
    }

    @Override
    protected void initView() {

        TopBarBuilder topBarBuilder = new TopBarBuilder(this.findViewById(R.id.top_layout_header));
        topBarBuilder.setTitle("我的订单");
        topBarBuilder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows the loading dialog, then requests the first page with flag 0 so that its reply
        // goes through dealWithRefrish.
        DialogManager.getInstance().createLoadingDialog(this, this.getResources().getString(R.string.onloading)).show();
        getDataFromServer(getRefrishUrl(), 0, getRefrishParamer());

        adapter = new MyScoreMallOrderAdapter(arrayList, this);
        adapter.setClickItemListener(new MyScoreMallOrderAdapter.ClickItemListener() {
            @Override
            public void click(int position) {
                // position indexes arrayList directly, and the order's p_id is passed under the
                // detail screen's PRODUCTID key.
                ProductOrder order = arrayList.get(position);
                Intent intent = new Intent(ScoreMallOrderListActivity.this, ScoreOrderDetailActivity.class);
                intent.putExtra(ScoreOrderDetailActivity.PRODUCTID, order.p_id);
                startActivity(intent);
            }
        });

        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.item_selector_color);

    }

    @Override
    public void parseSuccessData(String result, int flag) {
        // Flags other than 0 and 1 are ignored.
        switch (flag) {
            case 0:
                showLog(result);
                dealWithRefrish(result);
                break;
            case 1:
                showLog(result);
                dealWithLoadMore(result);
                break;
        }
    }

    @Override
    public void parseErrorData(int flag) {
        super.parseErrorData(flag);
    }


    private void dealWithRefrish(String result) {
        // Reset before parsing, so a JSON error still leaves canLoad true and pageFrom at 0.
        canLoad = true;
        pageFrom = 0;
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(result);
            Type type = new TypeToken<ArrayList<ProductOrder>>() {
            }.getType();
            ArrayList<ProductOrder> temp = gson.fromJson(jsonObject.getJSONArray("orders").toString(), type);
            // Replaces the list instead of appending to it, so a refresh discards earlier pages.
            arrayList.clear();
            arrayList.addAll(temp);

            if (arrayList.size() == 0) {
                nodata.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {

                // For example, 10 orders set pageFrom to 10 and allow more loading, while 7 orders
                // keep pageFrom at 0 and stop loading.
                if (arrayList.size() < 10) {
                    canLoad = false;
                } else {
                    canLoad = true;
                    pageFrom = pageFrom + 10;
                }
                nodata.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        refreshLoadingFinish();
    }

    private void dealWithLoadMore(String result) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(result);
            Type type = new TypeToken<ArrayList<ProductOrder>>() {
            }.getType();
            ArrayList<ProductOrder> temp = gson.fromJson(jsonObject.getJSONArray("orders").toString(), type);
            // A missing or empty page ends loading and shows a "no newer data" toast, leaving the
            // list unchanged.
            if (temp == null) {
                canLoad = false;
                CommonTools.showToast(getApplicationContext(), "没有最新的数据了");
            } else if (temp.size() == 0) {
                canLoad = false;
                CommonTools.showToast(getApplicationContext(), "没有最新的数据了");
            } else if (temp.size() < 10) {
                canLoad = false;
                arrayList.addAll(temp);
                adapter.notifyDataSetChanged();
            } else {
                canLoad = true;
                pageFrom = pageFrom + 10;
                arrayList.addAll(temp);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called on every path, including after a JSON error.
        refreshLoadingFinish();
    }
}
