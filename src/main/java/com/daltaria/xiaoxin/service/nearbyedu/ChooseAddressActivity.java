/*
 * A city picker that returns its choice to the caller with result code 30. The extras are
 * currentCity, currentCityId for cities chosen from the lists, and hotCity set to 1 for the
 * hot-city grid and 0 otherwise. initView sizes the header cells from the screen width, shows the
 * two cities passed in, opens a loading dialog and loads the city list on a MyThread. The thread
 * posts the AreaMap as message 0 to mHandler. The handler either falls back to the bundled assets
 * list or builds the hot-city grid and the pinned, letter-indexed list. mHandler is created in
 * onCreate before initView, so the thread always has a target.
 */
package com.daltaria.xiaoxin.service.nearbyedu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.CityListManager;
import com.daltaria.xiaoxin.model.Area;
import com.daltaria.xiaoxin.model.AreaMap;
import com.daltaria.xiaoxin.service.adapter.CityListAdapter;
import com.daltaria.xiaoxin.service.adapter.HotCityAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.PinnedSectionListView;
import com.daltaria.xiaoxin.view.SideBar;
import com.umeng.analytics.MobclickAgent;

public class ChooseAddressActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String mPageName = "ChooseAddressActivity";

    private PinnedSectionListView listview;
    private CityListAdapter adapter;
    private SideBar letter;
    private TextView tv_overlay;

    /**
     * Holds the hot-city grid and the two city buttons. It is inflated in findViewById but added
     * to the list only once the data has arrived.
     */
    private View header = null;

    private TextView location_city, current_city;
    private GridView gridview;
    /**
     * Pixel sizes that initView computes. mNumColumns is fixed at 3 and drives both the cell width
     * and the grid height.
     */
    private int itemWidth = 0, gridview_margin = 0, mVerticalSpacing = 0,mHorizontalSpacing = 0, itemHeight = 0,
    mNumColumns = 3;

    /**
     * Replaced by the handler with the loaded map. onItemClick indexes into this same map, so its
     * positions match what the adapters show.
     */
    private AreaMap areaMap = new AreaMap();

    // 显示当前城市和定位城市
    private String currentCity = "", locationCity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_chooseaddress);

        mHandler = new MyHandler(this) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Skips view updates once the activity is finishing, because the load can finish
                // after the user has left.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        areaMap = (AreaMap) msg.obj;
                        // An empty list from CityListManager triggers the assets loader, which
                        // posts message 0 again so that this branch runs once more with its
                        // result.
                        if (areaMap.datas.isEmpty()) {
                            getHttpCityList();
                        } else {
                            // 设置列表数据
                            int height = (int) Math.ceil(areaMap.hotCity.size() * 1.0 / mNumColumns) * (itemHeight + mVerticalSpacing)
                                    - mVerticalSpacing;
                            // The height covers the whole rows without a trailing gap. For
                            // example, 7 hot cities in 3 columns gives ceil(7/3) = 3 rows, so the
                            // height is 3 × (itemHeight + mVerticalSpacing) − mVerticalSpacing.
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridview.getLayoutParams();
                            lp.height = height;

                            gridview.setHorizontalSpacing(mHorizontalSpacing);
                            gridview.setVerticalSpacing(mVerticalSpacing);
                            gridview.setNumColumns(mNumColumns);
                            gridview.setLayoutParams(lp);
                            gridview.setOnItemClickListener(ChooseAddressActivity.this);
                            gridview.setAdapter(new HotCityAdapter(areaMap.hotCity, ChooseAddressActivity.this, itemHeight, itemWidth));
                            // The header is added before setAdapter because older Android versions
                            // reject addHeaderView after an adapter is set. It also shifts list
                            // positions by one, which onItemClick accounts for.
                            listview.addHeaderView(header);
                            adapter = new CityListAdapter(areaMap, ChooseAddressActivity.this);
                            listview.setOnItemClickListener(ChooseAddressActivity.this);
                            listview.setAdapter(adapter);
                            letter.setListView(listview);
                            letter.setHasHeader(true);
                            // The loading dialog opened in initView is closed only here, once
                            // non-empty data is shown.
                            DialogManager.getInstance().cancelDialog();
                        }
                        break;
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
                        ChooseAddressActivity.this.finish();
                    }
                })
                .setTitle("切换城市");
        listview = (PinnedSectionListView) findViewById(R.id.listview);
        listview.setShadowVisible(false);
        letter = (SideBar) findViewById(R.id.letter);

        header = getLayoutInflater().inflate(R.layout.layout_choosecity_header, null);
        gridview = (GridView) header.findViewById(R.id.gridview);
        location_city = (TextView) header.findViewById(R.id.location_city);
        location_city.setOnClickListener(this);
        current_city = (TextView) header.findViewById(R.id.current_city);
        current_city.setOnClickListener(this);

        tv_overlay = (TextView) findViewById(R.id.tv_overlay);
        letter.setTextView(tv_overlay);
    }

    @Override
    protected void initView() {

        itemHeight = CommonTools.dip2px(this, 40);
        mHorizontalSpacing = CommonTools.dip2px(this, 14);
        mVerticalSpacing = CommonTools.dip2px(this, 10);
        Intent intent = getIntent();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridview.getLayoutParams();
        gridview_margin = lp.leftMargin;

        // The screen width minus both margins and the gaps between columns is split evenly into
        // cells. For example, 1080 − 2×30 − 2×42 = 936, and 936 / 3 = 312 px per cell. Integer
        // division drops any remainder.
        itemWidth = (CommonTools.getScreenWidth(this) - gridview_margin * 2 - (mNumColumns - 1) * mHorizontalSpacing)
                / mNumColumns;
        // The current-city and location-city buttons get the same size as the grid cells, so the
        // header row lines up with the grid.
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) location_city.getLayoutParams();
        lp1.width = itemWidth;
        lp1.height = itemHeight;

        location_city.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) current_city.getLayoutParams();
        lp2.width = itemWidth;
        lp2.height = itemHeight;
        current_city.setLayoutParams(lp2);

        // If these extras are missing, the values are null and the buttons show empty text.
        currentCity = intent.getStringExtra("currentCity");
        current_city.setText(currentCity);
        locationCity = intent.getStringExtra("locationCity");
        location_city.setText(locationCity);
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        // 加载城市列表
        new MyThread(this) {
            @Override
            public void run() {
                super.run();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The map is loaded off the main thread and handed to the handler as message 0's
                // obj.
                AreaMap areaMap = CityListManager.getInstance(getApplicationContext()).getAllCityList(true);
                mHandler.sendMessage(mHandler.obtainMessage(0, areaMap));
            }
        }.start();
    }

    private void getHttpCityList() {
        new MyThread(this) {
            @Override
            public void run() {
                super.run();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Parses the bundled areasjson.txt asset as the fallback source and posts the
                // result as message 0, just as initView's loader does.
                AreaMap areaMap = JsonUtil.getAreaMap(JsonUtil.getFileContentfromAssets(ChooseAddressActivity.this, "areasjson.txt"),
                        ChooseAddressActivity.this, true, true);
                Log.e("ChooseAddressActivity",areaMap.toString());
                mHandler.sendMessage(mHandler.obtainMessage(0, areaMap));
            }
        }.start();
    }
    /**
     * Both header buttons return hotCity 0 and no currentCityId, only the city name received on
     * entry.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_city://返回定位城市
                Intent intent = new Intent();
                intent.putExtra("currentCity", locationCity);
                intent.putExtra("hotCity", 0);
                setResult(30, intent);
                finish();
                break;
            case R.id.current_city:
                Intent intent1 = new Intent();
                intent1.putExtra("currentCity", currentCity);
                intent1.putExtra("hotCity", 0);
                setResult(30, intent1);
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Clicks are told apart by their source. Grid positions index hotCity directly, while list
        // clicks arrive with the PinnedSectionListView as parent.
        if (parent.getAdapter() instanceof HotCityAdapter) {
            //返回热门城市
            Intent intent = new Intent();
            Area area = areaMap.hotCity.get(position);
            intent.putExtra("currentCity", area.areaName);
            intent.putExtra("currentCityId", area.id);
            intent.putExtra("hotCity", 1);
            setResult(30, intent);
            finish();
        } else if (parent instanceof PinnedSectionListView) {
            // Position 0 is the header, so list positions are off by one: position 5 reads
            // datas.get(4). Entries in datas that are not Area instances are ignored, so tapping
            // them does nothing.
            if (position > 0) {
                Object obj = areaMap.datas.get(position - 1);
                if (obj instanceof Area) {
                    Area area = (Area) obj;
                    //返回城市列表数据
                    Intent intent = new Intent();
                    intent.putExtra("currentCity", area.areaName);
                    intent.putExtra("currentCityId", area.id);
                    intent.putExtra("hotCity", 0);
                    setResult(30, intent);
                    finish();
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计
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
