/*
 * Lists the current user's classes in two sections read from local storage through
 * ClazzListManager. Classes fetched with type "1" fill list_in once entries with an empty classId
 * are dropped, and classes fetched with type "2" fill list_mine. Which section headers, divider
 * images and the empty-state image stay visible depends on which of the two lists is empty. The
 * static trimArray helper returns a copy of a class list with repeated classIds removed.
 */
package com.daltaria.xiaoxin.myself.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.myself.adapter.InputClassAdapter;
import com.daltaria.xiaoxin.myself.adapter.OwnClassAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MineClassActivity extends BaseActivity {

    private View topbar;
    private NoScrollListView list_mine;
    private NoScrollListView list_in;
    private ImageView nodata;
    private String userId = "";
    private OwnClassAdapter ownClassAdapter;
    private InputClassAdapter inputClassAdapter;
    private ArrayList<Clazz> ownInfoList;
    private ArrayList<Clazz> userInfoList;
    private RelativeLayout ownClass;
    private RelativeLayout inputClass;
    private ScrollView scroll_view;
    private ArrayList<Clazz> clazzs;
    private ImageView image_d;
    private ImageView img_line;
    private final String mPageName = "MineClassActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_class);
        AppManager.getInstance().addActivity(this);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setTitle("班级")
                .build();

        list_mine = (NoScrollListView) findViewById(R.id.list_mine);
        list_in = (NoScrollListView) findViewById(R.id.list_in);
        nodata = (ImageView) findViewById(R.id.nodata);
        ownClass = (RelativeLayout) findViewById(R.id.ownclass);
        inputClass = (RelativeLayout) findViewById(R.id.inputclass);
        scroll_view = (ScrollView) findViewById(R.id.my_scroll_view);
        image_d = (ImageView) findViewById(R.id.image_d);
        img_line = (ImageView) findViewById(R.id.img_line);
    }

    @Override
    protected void initView() {
        // This user id keys both class queries below.
        userId = UserPreference.getInstance(this).getUid();
        userInfoList = ClazzListManager.getInstance(this).getAllClazzList(userId, "1");
        // Walks backwards so removing index i does not shift elements not yet visited, e.g. with
        // size 3 and index 1 empty it visits 2, then 1 (removed), then 0.
        for (int i = userInfoList.size() - 1; i >= 0; i--) {
            if (CommonTools.isEmpty(userInfoList.get(i).classId))
                userInfoList.remove(i);
        }
        ownInfoList = ClazzListManager.getInstance(this).getAllClazzList(userId, "2");
        // Both lists empty: only the empty-state image shows and the whole scrolling area is
        // hidden.
        if (ownInfoList.size() == 0 && userInfoList.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
            scroll_view.setVisibility(View.GONE);
        } else if (ownInfoList.size() == 0 && userInfoList.size() != 0) {
            ownClass.setVisibility(View.GONE);
            list_mine.setVisibility(View.GONE);
            img_line.setVisibility(View.GONE);
            image_d.setVisibility(View.GONE);
            inputClassAdapter = new InputClassAdapter(MineClassActivity.this, userInfoList);
            list_in.setAdapter(inputClassAdapter);
        } else if (ownInfoList.size() != 0 && userInfoList.size() == 0) {
            inputClass.setVisibility(View.GONE);
            image_d.setVisibility(View.GONE);
            img_line.setVisibility(View.GONE);
            ownClassAdapter = new OwnClassAdapter(MineClassActivity.this, ownInfoList);
            list_mine.setAdapter(ownClassAdapter);
        } else if (ownInfoList.size() != 0 && userInfoList.size() != 0) {
            inputClassAdapter = new InputClassAdapter(MineClassActivity.this, userInfoList);
            list_in.setAdapter(inputClassAdapter);
            ownClassAdapter = new OwnClassAdapter(MineClassActivity.this, ownInfoList);
            list_mine.setAdapter(ownClassAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    //集合去重复
    public static ArrayList trimArray(ArrayList<Clazz> array) {
        // arr records classIds already taken; the first Clazz for each classId is kept in its
        // original order, e.g. ids A, B, A, C give A, B, C.
        ArrayList<String> arr = new ArrayList<String>();
        ArrayList<Clazz> result = new ArrayList<Clazz>();
        for (Clazz obj : array) {
            // contains is a linear scan, so the work grows with the square of the list size; a
            // null classId is tracked like any other value, so only the first null is kept.
            if (!arr.contains(obj.classId)) {
                arr.add(obj.classId);
                result.add(obj);
            }
        }
        // Returns a new list, so the input list is left as it was; an empty input gives an empty
        // result.
        return result;
    }
}
