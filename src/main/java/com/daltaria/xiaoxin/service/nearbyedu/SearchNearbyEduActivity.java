/*
 * Search screen for nearby education that returns a chosen query to the screen that opened it. It
 * lists the stored search history for `uid`. Typing narrows that list to entries containing the
 * typed text, and clearing the field restores the full list. A query is submitted by the keyboard
 * search action, the sure button or a tap on a history row. Each of these writes the text back
 * into history and calls setResult with code 40, carrying the extras "type" and "content", then
 * finishes. The popup changes `type`, and the "isSpecialCity" intent extra hides that chooser.
 */
package com.daltaria.xiaoxin.service.nearbyedu;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.manager.NearbyEduSearchHistoryManager;
import com.daltaria.xiaoxin.model.SearchHistory;
import com.daltaria.xiaoxin.service.adapter.NearbyEduHistoryAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchNearbyEduActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page name passed to the analytics page start and end calls in onResume and onPause.
     */
    private String mPageName = "SearchNearbyEduActivity";
    private EditText input;
    private TextView choose;//选择老师或机构
    private ImageView delete;//清空EditText文本
    private Button sure;
    private ImageView arrow;
    private LinearLayout back;//返回

    private ListView history_listview;//历史记录展示的listview
    /**
     * Full history list for `uid`, shown while the input is empty.
     */
    private ArrayList<SearchHistory> searchHistories = new ArrayList<>();//最近搜索记录
    /**
     * History entries whose content contains the current input text; it is rebuilt on each
     * nonempty text change.
     */
    private ArrayList<SearchHistory> search = new ArrayList<>();
    private PopupWindow popupWindow;
    /**
     * Sent back as the "type" extra; only the popup changes it.
     */
    private int type = 1;//1是机构,0是老师

    /**
     * 包含历史记录listview的布局，没有历史记录时隐藏
     */
    private LinearLayout history_ll;

    private NearbyEduHistoryAdapter adapter;

    /**
     * On message 0, rebuilds the adapter from `search` on the handler's thread; the filter threads
     * started in onTextChanged post here.
     */
    MyHandler handler = new MyHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message once the activity is gone or finishing, so no adapter is set on a
            // closing screen.
            if (activity == null || activity.isFinishing()) return;

            if(msg.what == 0){
                //刷新adapter
                adapter = new NearbyEduHistoryAdapter(getApplicationContext(),search);
                history_listview.setAdapter(adapter);
            }
        }
    };
    /**
     * Read in onCreate before findViewById runs, because findViewById uses it to decide whether
     * the type chooser is shown.
     */
    private boolean isSpecialCity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_search_nearbyedu);
        // Must come before findViewById(); otherwise the flag would still be false when the views
        // are configured.
        isSpecialCity = getIntent().getBooleanExtra("isSpecialCity",false);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        choose = (TextView) findViewById(R.id.choose);
        choose.setOnClickListener(this);
        input = (EditText) findViewById(R.id.input);
        arrow = (ImageView) findViewById(R.id.arrow);
        delete = (ImageView) findViewById(R.id.delete);
        delete.setOnClickListener(this);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        sure = (Button) findViewById(R.id.sure);
        sure.setOnClickListener(this);

        history_listview = (ListView) findViewById(R.id.history_listview);
        history_ll = (LinearLayout) findViewById(R.id.history_ll);

        // With the chooser and arrow hidden, the popup cannot be opened, so `type` stays at 1 for
        // every result sent from this screen.
        if (isSpecialCity){
            choose.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            input.setHint(R.string.search_teacher_ins);
        }
    }

    @Override
    protected void initView() {
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action submits, and empty text is ignored; the text is
                // used as typed, while the sure button trims it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = v.getText().toString();
                    if (!TextUtils.isEmpty(content)){
                        // Any stored entry with this text for `uid` is deleted before the text is
                        // inserted again.
                        NearbyEduSearchHistoryManager.getInstance(getApplicationContext()).deleteHistory(getApplicationContext(), content,uid);
                        NearbyEduSearchHistoryManager.getInstance(getApplicationContext()).insertHistory(content,uid);
                        //返回时带回搜索类型和内容
                        Intent intent = new Intent();
                        intent.putExtra("type",type);
                        intent.putExtra("content",content);
                        // The caller reads `type` and `content` from the result intent under code
                        // 40.
                        setResult(40, intent);
                        finish();
                    }
                }
                // Returning false leaves the action unconsumed for the default editor handling.
                return false;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text skips filtering; the delete key listener and the delete button
                // restore the full list instead.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (search.size() != 0) {
                        //清空匹配输入条件的集合
                        search.clear();
                    }
                    for (int i = 0; i < NearbyEduSearchHistoryManager.getInstance(getApplicationContext()).getAllHistory(uid).size(); i++) {
                        // Matching uses String.contains, so it is a case-sensitive substring test:
                        // typing "math" matches "math tutor" but not "Math".
                        if (NearbyEduSearchHistoryManager.getInstance(getApplicationContext()).getAllHistory(uid).get(i).content.contains(s.toString())) {
                            search.add(NearbyEduSearchHistoryManager.getInstance(getApplicationContext()).getAllHistory(uid).get(i));

                            // One thread is started per matching entry, and each only posts
                            // message 0, so the handler resets the same adapter once per match.
                            new MyThread(SearchNearbyEduActivity.this) {
                                @Override
                                public void run() {
                                    super.run();

                                    if (activity == null || activity.isFinishing()) return;

                                    Message message = handler.obtainMessage();
                                    message.what = 0;
                                    handler.sendMessage(message);
                                }
                            }.start();
                        }
                    }
                    //刷新adapter
                    adapter = new NearbyEduHistoryAdapter(getApplicationContext(), search);
                    // Sets the filtered list right away, without waiting for the handler; with no
                    // matches the list is shown empty.
                    history_listview.setAdapter(adapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field holds text.
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
            }
        });

        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete key on an already empty field reloads the full history from the manager.
                if (keyCode == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty(input.getText().toString())) {
                    searchHistories = NearbyEduSearchHistoryManager.getInstance(getApplicationContext()).getAllHistory(uid);
                    if (searchHistories.isEmpty()) {
                        // The history container is only hidden here, never shown again.
                        history_ll.setVisibility(View.GONE);
                    }
                    //刷新adapter
                    adapter = new NearbyEduHistoryAdapter(getApplicationContext(), searchHistories);
                    history_listview.setAdapter(adapter);
                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });

        // Initial load; if the user has no history, the whole history container stays hidden.
        searchHistories = NearbyEduSearchHistoryManager.getInstance(this).getAllHistory(uid);//获取最近搜索历史记录
        if (searchHistories.isEmpty()) {
            history_ll.setVisibility(View.GONE);
        }
        adapter = new NearbyEduHistoryAdapter(this, searchHistories);
        history_listview.setAdapter(adapter);

        history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last adapter position is handled as the clear-all action; every other
                // position is read as a stored search.
                if(position == adapter.getCount()-1){
                    // Removes every record for `uid`, then empties the in-memory list and hides
                    // the container.
                    NearbyEduSearchHistoryManager.getInstance(getApplicationContext()).deleteAllHistory(uid);
                    searchHistories.clear();
                    history_ll.setVisibility(View.GONE);
                }else {
                    SearchHistory searchHistory = adapter.getItem(position);
                    //点击一个相应的item,进行相应的跳转,删除所选择的内容,重新插入查询字段
                    NearbyEduSearchHistoryManager.getInstance(getApplicationContext()).deleteOneHistory(searchHistory.hId);
                    NearbyEduSearchHistoryManager.getInstance(getApplicationContext()).insertHistory(searchHistory.content,uid);

                    //返回时带回搜索类型和内容
                    Intent intent = new Intent();
                    intent.putExtra("type",type);
                    intent.putExtra("content",searchHistory.content);
                    setResult(40, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.sure:
                // Trimmed, so input made only of spaces counts as empty and shows the toast
                // instead of returning.
                String content = input.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    //确定，将所搜的内容插入到数据库，再返回
                    NearbyEduSearchHistoryManager.getInstance(getApplicationContext()).deleteHistory(getApplicationContext(), content,uid);
                    NearbyEduSearchHistoryManager.getInstance(getApplicationContext()).insertHistory(content,uid);

                    //返回时带回搜索类型和内容
                    Intent intent = new Intent();
                    intent.putExtra("type",type);
                    intent.putExtra("content",content);
                    setResult(40, intent);
                    finish();
                } else {
                    CommonTools.showToast(this, "请输入搜索内容");
                }
                break;
            case R.id.delete://清空EditText内容
                // setText fires the TextWatcher; empty text skips filtering there, and
                // afterTextChanged hides this clear icon.
                input.setText("");
                if (search.size() != 0) {
                    search.clear();
                }

                if(TextUtils.isEmpty(input.getText().toString())){
                    // Reloads the full history so the list no longer shows the old filter matches.
                    searchHistories = NearbyEduSearchHistoryManager.getInstance(this).getAllHistory(uid);//获取最近搜索历史记录
                    if (searchHistories.isEmpty()) {
                        history_ll.setVisibility(View.GONE);
                    }
                    adapter = new NearbyEduHistoryAdapter(this, searchHistories);
                    history_listview.setAdapter(adapter);
                }
                break;
            case R.id.choose:
                showChoosePopup();
                break;
            default:
                break;
        }
    }

    /**
     * 显示popup窗口选择是老师还是机构
     */
    private void showChoosePopup(){
        // The popup is built once and reused; each option sets the label and `type`, then
        // dismisses it.
        if (popupWindow == null){
            View view = View.inflate(this,R.layout.layout_nearbyedu_choose_popup,null);
            view.findViewById(R.id.teacher).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose.setText(R.string.teacher);
                    // 0 marks teacher, as the `type` field comment states; 1 below marks
                    // institution.
                    type = 0;
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.jigou).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose.setText(R.string.jigou);
                    type = 1;
                    popupWindow.dismiss();
                }
            });

            popupWindow = new PopupWindow(view, CommonTools.dip2px(this,120), ViewGroup.LayoutParams.WRAP_CONTENT);
            // With a background set and outside touch enabled, a touch outside the popup dismisses
            // it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            int[] location = new int[2]; //获取在当前窗口内的绝对坐标
            input.getLocationInWindow(location);
        }
        // The x offset centres the popup under the arrow. For example, with a popup width of 240
        // px and an arrow width of 40 px, the offset is -120 + 20 = -100, so both centres line up.
        // The y offset places it 15 dp below the arrow.
        popupWindow.showAsDropDown(arrow,-popupWindow.getWidth()/2 + arrow.getWidth()/2 , CommonTools.dip2px(this,15));
        popupWindow.update();
    }

    @Override
    public void onResume() {
        super.onResume();
        //页面统计
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing started in onResume before the session pause call.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
