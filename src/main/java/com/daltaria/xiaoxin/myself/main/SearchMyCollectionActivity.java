/*
 * Filters a collection list passed in through the intent by a search term, and lets the user open
 * or delete the matching entries. Each change to the search text rebuilds the visible list from
 * the full one. A tap opens an article page, or for entries without html it first looks up the
 * linked teacher or institution. A long press offers deletion through a bottom dialog. Every
 * removal, whether from the server call here or reported back by a detail screen, drops the entry
 * from both lists and appends its id to deleteIds. Leaving by cancel or back returns those ids to
 * the caller with result code 30.
 */
package com.daltaria.xiaoxin.myself.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索我的收藏页面
 */
public class SearchMyCollectionActivity extends BaseActivity {
    /**
     * 搜索数据源
     */
    private ArrayList<Save> saves = new ArrayList<Save>();
    /**
     * 搜索列表顯示數據源
     */
    private ArrayList<Save> list = new ArrayList<Save>();

    private ListView listview;
    private ImageView nodata;
    private SaveAdapter adapter;
    private EditText et_search;
    private Button btn_cancel;
    private ImageView delete;
    /**
     * Page name reported to the analytics calls in onResume and onPause.
     */
    private String mPageName = "SearchMyCollectionActivity";

    /**
     * Row of list chosen by the last long press. The delete dialog reads it when the user
     * confirms, so it must be set before showDialog runs.
     */
    private int position = -1;
    private Dialog dialog;
    /** 全局变量、存储所有删除的列表项的id */
    private StringBuilder deleteIds = new StringBuilder("");
    /**
     * Request headers shared by both network calls. Each call clears them and refills Uid and
     * AccessToken from the inherited uid and token before sending.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_searchmycollection);
        // findViewById must run before initView, because initView attaches the adapter and
        // listeners to the views looked up there.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        listview = (ListView) findViewById(R.id.listview);
        nodata = (ImageView) findViewById(R.id.nodata);
        delete = (ImageView) findViewById(R.id.delete);
        et_search = (EditText) findViewById(R.id.et_search);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Each id is appended with a leading separator, so for ";12;40" substring(1) gives
                // "12;40". With no deletions no extra is added, and the caller gets an empty
                // intent.
                if (deleteIds.length() > 0) {
                    intent.putExtra("deleteIds", deleteIds.substring(1));      //将字符串传回调用界面
                }
                // Result code 30 is also what onBackPressed returns, so the caller sees both ways
                // out the same way.
                setResult(30, intent);
                finish();
            }
        });

    }

    @Override
    protected void initView() {
        // saves is the full collection passed in by the caller; it is read for filtering and loses deleted items.
        // list holds the current matches and backs the adapter, so every position used in this
        // class indexes list.
        saves = (ArrayList<Save>) getIntent().getSerializableExtra("saves");
        // The adapter is built on list itself, so the later clear, add and remove calls on list,
        // followed by notifyDataSetChanged, are what refresh the rows.
        adapter = new SaveAdapter(this, list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Save save = list.get(i);
                // An entry with real html (not empty and not the text "null") is treated as an
                // article and copied into an Article for the web page. The row index goes along as
                // outPosition so that onActivityResult can drop the row if the article is
                // uncollected there.
                if (!TextUtils.isEmpty(save.html) && !save.html.equalsIgnoreCase("null")) {
                    Bundle bundle = new Bundle();
                    Article article = new Article();
                    article.collectId = save.collectId;
                    article.p_id = save.id;            //收藏列表中的id为文章列表中的p_id
                    article.s_creator = save.platId;
                    article.s_html = save.html;
                    article.s_pic = save.pic;
                    article.s_title = save.title;
                    article.platName = save.paltTitle;
                    article.platImg = save.paltPic;
                    bundle.putSerializable("article", article);
                    bundle.putInt("outPosition", i);                //记录当前条目在数据源中的位置
                    Intent intent = new Intent(SearchMyCollectionActivity.this, WebviewJavaScriptActivityS.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 50);
                } else {    // 请求附近教育数据
                    // Any other entry is a nearby-education one. getNearbyEdu cancels this loading
                    // dialog on each of its exit paths.
                    DialogManager.getInstance().createLoadingDialog(SearchMyCollectionActivity.this, getString(R.string.onloading)).show();
                    getNearbyEdu(save.id, i);
                }
            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard before the bottom dialog opens.
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                position = i;
                showDialog();
                return true;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    if (!TextUtils.isEmpty(editable.toString())) {
                        delete.setVisibility(View.VISIBLE);
                        list.clear();
                        // Matching is a case-sensitive substring test on title or desc against the
                        // full saves list, so every keystroke rebuilds list from scratch rather
                        // than narrowing the previous results.
                        for (Save save : saves) {
                            if (save.title.contains(editable.toString()) || save.desc.contains(editable.toString())) {
                                list.add(save);
                            }
                        }
                        if (list.isEmpty()) {
                            nodata.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            nodata.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // An empty search shows no entries rather than all of them, and shows the
                        // no-data image.
                        delete.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                        list.clear();
                        adapter.notifyDataSetChanged();

                    }
                } else {
                    // For a null Editable only the two views change, and list keeps its old
                    // contents.
                    nodata.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.GONE);
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which clears the results and hides
                // this button.
                et_search.setText("");
            }
        });
    }

    private void showDialog() {
        // The dialog and its buttons are built once and reused. Later calls only show it again,
        // with gravity and full screen width reapplied each time.
        if (dialog == null) {
            LayoutInflater factory = LayoutInflater.from(SearchMyCollectionActivity.this);
            final View v = factory.inflate(
                    R.layout.layout_mycollection_deletecollect_dialog, null);
            Button item_popupwindows_Photo = (Button) v.findViewById(R.id.delete_collection);
            Button item_popupwindows_cancel = (Button) v
                    .findViewById(R.id.item_popupwindows_cancel);
            item_popupwindows_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            item_popupwindows_Photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The endpoint is chosen from the html of the row stored in position, read
                    // when the user confirms.
                    delCollect(!CommonTools.isEmpty(list.get(position).html), position);
                    dialog.dismiss();
                }
            });

            dialog = new Dialog(this, R.style.chooseDialog);
            dialog.setContentView(v, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
        Window w = dialog.getWindow();
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = CommonTools.getScreenWidth(SearchMyCollectionActivity.this);
        w.setAttributes(lp);
    }


    /**
     * 删除条目的全局收藏id
     *
     * @param isArticle 删除文章
     * @param position  数组中的位置
     */
    private void delCollect(boolean isArticle, final int position) {
        // Articles and nearby-education entries are removed through different endpoints, both
        // keyed by the entry's collectId. Without a network nothing is sent and only a toast
        // appears.
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url;
            if (isArticle) {
                url = Global.BoBoApi + "v1/delCollect/" + list.get(position).collectId;
            } else {
                url = Global.BoBoApi + "v1/delNearCollect/" + list.get(position).collectId;
            }
            if (!header.isEmpty())
                header.clear();
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().requestData(url, header, null, 1, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // The entry is dropped locally only after the server reports success. Its id
                    // goes into deleteIds and it is removed from saves so a later search can't
                    // bring it back; then the row leaves list.
                    deleteIds.append(";" + list.get(position).id);
                    saves.remove(list.get(position));
                    list.remove(position);
                    adapter.notifyDataSetChanged();

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    /**
     * 请求附近教育对应的教师或者机构
     *
     * @param id 机构ID
     */
    private void getNearbyEdu(String id, final int position) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                // The POST body carries the entry id plus the fixed sortField, distance and type
                // values set below.
                String url = Global.BoBoApi + "v1/near/3/0/1";
                if (!header.isEmpty())
                    header.clear();
                header.put("Uid", uid);
                header.put("AccessToken", token);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", id);
                jsonObject.put("sortField", "n.s_create_time");
                jsonObject.put("distance", -1);
                jsonObject.put("type", -1);
                NetConnectTools.getInstance().postData(url, header, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // This local list holds the parsed teachers and hides the field of the
                        // same name. Only the first match is opened, with request code 30, and the
                        // row index is passed as position.
                        ArrayList<Teacher> list = JsonUtil.getTeacherInstitution(result);
                        if (list.isEmpty()) {
                            CommonTools.showToast(getApplicationContext(), "无法找到相应的机构或教师");
                        } else {
                            Intent intent = new Intent(SearchMyCollectionActivity.this, InstitutionInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("teacher", list.get(0));
                            bundle.putInt("position", position);//记录当前条目在数据源中的位置
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 30);
                        }
                        // Success, error, JSON failure and missing network each cancel the loading
                        // dialog shown by the item click.
                        DialogManager.getInstance().cancelDialog();// 取消Dialog

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        DialogManager.getInstance().cancelDialog();// 取消Dialog
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();// 取消Dialog
            }
        } else {
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();// 取消Dialog
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50 && resultCode == 60) {//删除了文章详情
            // Request 50 with result 60 comes back from the article page. An empty collectId on
            // the returned article means it is no longer collected, so the row at outPosition is
            // removed the same way delCollect does it.
            Article article = (Article) data.getSerializableExtra("article");
            int outPosition = data.getIntExtra("outPosition", -1);
            if (outPosition != -1 && article != null && CommonTools.isEmpty(article.collectId)) {
                deleteIds.append(";" + list.get(outPosition).id);
                saves.remove(list.get(outPosition));
                list.remove(outPosition);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 30 && resultCode == 50) {//删除了机构主页
            int position = data.getIntExtra("position", -1);
            Teacher teacher = (Teacher) data.getSerializableExtra("teacher");
            Article article = (Article) data.getSerializableExtra("article");
            // Because && binds tighter than ||, the row is removed when position is set and either
            // the returned teacher has an empty collection or the returned article has an empty
            // collectId.
            if (position != -1 && (teacher != null && TextUtils.isEmpty(teacher.collection) || article != null && TextUtils.isEmpty(article.collectId))) {
                deleteIds.append(";" + list.get(position).id);
                saves.remove(list.get(position));
                list.remove(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Same result as the cancel button, so pressing back also returns the deleted ids.
        if (deleteIds.length() > 0) {
            intent.putExtra("deleteIds", deleteIds.substring(1));      //将字符串传回调用界面
        }
        setResult(30, intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(this);         // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
