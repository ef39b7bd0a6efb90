/*
 * Shows a list of lost-item or clue entries handed in through the intent extras "data", "type" and
 * "title", backed by the shared list infos that the adapter displays. For type 1, tapping an entry
 * opens AntiLostDescActivity with that entry. For any type, a long press opens a bottom delete
 * dialog; confirming posts a delete request and, on success, removes the entry from infos. Paging
 * uses a footer view and the canLoad flag, and parseData merges fetched pages into infos,
 * appending when loading more and prepending on refresh.
 */
package com.daltaria.xiaoxin.service.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.LostInfo;
import com.daltaria.xiaoxin.service.adapter.AntiAboutMeAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 所有的失物招领或寻物启事
 */

public class MoreLostOrClueActivity extends BaseActivity implements View.OnClickListener{
    private View topbar;
    private Button system_notification_delete;
    private Button system_notification_cancel;

    private CustomListView more_info;
    private ImageView nodata;

    private String title="";

    /**
     * Chooses behaviour: 1 makes entries tappable and picks the delete broadcast action; 2 filters
     * refreshed data to entries with an empty pId.
     */
    private int type;
    /**
     * Backing list of the adapter; every add or remove here must be followed by
     * notifyDataSetChanged or by hiding the list.
     */
    private ArrayList<LostInfo> infos = new ArrayList<>();
    /**
     * Holds only the most recent page parsed by parseData, before it is merged into infos.
     */
    private ArrayList<LostInfo> data = new ArrayList<>();
    private AntiAboutMeAdapter adapter;
    private Dialog dialog;
    private View footer;
    /**
     * Set to false once a load-more page returns fewer than 10 entries; after that the footer is
     * not added and footer loading completes at once.
     */
    private boolean canLoad=true;
    /**
     * Index into infos of the entry chosen by a long press; read by uploadDeleteData when the
     * request is built and again in its success callback.
     */
    private int deletePosition;
    private String mPageName="MoreLostOrClueActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_lost_or_clue);
        // getExtras() is dereferenced directly, so the starting intent must carry a bundle; "type"
        // falls back to 0, which takes neither the tap nor the pId-filter branch.
        type = getIntent().getExtras().getInt("type", 0);
        title = getIntent().getExtras().getString("title");
        // A missing "data" extra gives null, which is replaced by an empty list so the adapter and
        // later addAll calls have a list.
        infos = (ArrayList) getIntent().getExtras().getSerializable("data");
        if(infos==null){
            infos=new ArrayList<LostInfo>();
        }
        AppManager.getInstance().addActivity(this);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        topbar = new TopBarBuilder(findViewById(R.id.top_more))
                .setTitle(getString(R.string.more)+title)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .build();
        more_info=(CustomListView)findViewById(R.id.more_info);
        nodata=(ImageView)findViewById(R.id.nodata_anti);
    }

    @Override
    protected void initView() {
        if(type==1) {
            adapter = new AntiAboutMeAdapter(infos,this, true);
            more_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent =new Intent(MoreLostOrClueActivity.this, AntiLostDescActivity.class);
                    Bundle bundle=new Bundle();
                    // Subtracts one from the list position to index infos, so position 3 opens
                    // infos.get(2).
                    bundle.putSerializable("info",infos.get(position-1));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }else
            adapter=new AntiAboutMeAdapter(infos,this,false);
        //进入长按删除状态
        more_info.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {//长按删除这条失物信息
                // Same one-off shift as the tap handler; returning true consumes the long press so
                // no click follows it.
                deletePosition=position-1;
                showDeleteDialog(position-1);
                return true;
            }
        });
        more_info.setAdapter(adapter);
        more_info.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                if(more_info.getFirstVisiblePosition()==0) {
                    more_info.onRefreshComplete();
                }
                else {
                    more_info.onRefreshComplete();
                }
            }
        });

        // Inflated once and reused; the same instance is added on demand and removed after every
        // request finishes.
        footer=View.inflate(MoreLostOrClueActivity.this, R.layout.footer,null);

        more_info.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                if(canLoad) {
                    more_info.addFooterView(footer);
                }
                else {
                    more_info.onFootLoadingComplete();
                }
            }
        });

        more_info.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                if(!canLoad){
                    more_info.onFootLoadingComplete();
                }
            }
        });
    }

    /**
     * Posts a search for the user's own entries; infoType goes in as "type" and getDataType as
     * "flag" in the request body.
     */
    private void getInfos(int infoType,boolean isMore, int getDataType) {
        // The loading dialog is shown before the network check, so the offline branch must cancel
        // it itself.
        DialogManager.getInstance().createLoadingDialog(this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...").show();
        if(!NetworkUtils.isNetworkAvailable(this)){
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
            return;
        }
        try {
            String url = Global.UrlApi + "api/v2/users/" + UserPreference.getInstance(this)
                    .getUid() + "/searchMissingSafe";
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", UserPreference.getInstance(this).getUid());
            header.put("AccessToken", UserPreference.getInstance(this).getToken());
            JSONObject data = new JSONObject();
            // getDataType and infoType are sent as strings under "flag" and "type"; "me" set to
            // "1" asks for the current user's entries.
            data.put("flag", getDataType + "");
            data.put("index", "");
            data.put("userId", UserPreference.getInstance(this).getUid());
            data.put("type", infoType + "");
            data.put("me", "1");
            data.put("pid", "-10");
            data.put("provinceId", "");
            data.put("cityId", "");
            data.put("areaId", "");
            NetConnectTools.getInstance().postData(url, header, null, data.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(final String result) {
                    // An empty response is ignored, leaving infos unchanged; the list state is
                    // still reset in onFinished.
                    if(!TextUtils.isEmpty(result)) {
                        parseData(result, isMore);
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                }

                @Override
                public void onFinished() {
                    // Runs after success or error, so the refresh header, footer and loading
                    // dialog are always reset.
                    more_info.onRefreshComplete();
                    more_info.removeFooterView(footer);
                    more_info.onFootLoadingComplete();
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据网络数据判断数据的加载情况
     * @param result
     * @param isMore 是否为上拉加载更多
     */
    private void parseData(String result,boolean isMore) {
        // Replaces data with the parsed page; infos itself is only changed by the addAll calls
        // below.
        data = JsonUtil.getLostChildern(result);
        if (isMore) {//判断是上啦还是下拉
            //有新数据
            if (data.size()!=0&&data.size()==10) {
                infos.addAll(data);
                adapter.notifyDataSetChanged();
                canLoad = true;
            } else {
                //没有更多数据
                infos.addAll(data);
                adapter.notifyDataSetChanged();
                canLoad=false;
            }
            more_info.removeFooterView(footer);
            more_info.onFootLoadingComplete();
        } else {//下拉刷新
            //只保留pId为空的数据
            if(type==2){
                // Removes entries whose pId is not empty; i-- keeps the index on the element
                // shifted into the removed slot, e.g. pIds ["", "5", "7", ""] leave two entries.
                for (int i = 0; i < data.size(); i++) {
                    if(!data.get(i).pId.equals(""))
                    {
                        data.remove(i);
                        i--;
                    }
                }
            }
            if(data.size()!=0) {
                // Refreshed entries are inserted at the front so they appear above those already
                // shown.
                infos.addAll(0, data);
                adapter.notifyDataSetChanged();
            }
            else if(infos.size()==0){
                more_info.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
            }
            more_info.onRefreshComplete();
        }
    }

    /**
     * 删除寻物或失物信息
     */
    private void uploadDeleteData() {
        if(!NetworkUtils.isNetworkAvailable(this)){
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(this, R.string.useless_network);
            return;
        }
        try {
            // uid and token are used here without being declared in this class.
            String url = Global.UrlApi + "api/v2/users/"+uid +"/missingSafe/types/4";
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid",uid);
            header.put("AccessToken",token);
            JSONObject data = new JSONObject();
            // The request body carries only the id of the entry at deletePosition.
            data.put("id",infos.get(deletePosition).id);
            NetConnectTools.getInstance().postData(url, header, null, data.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(final String result) {
                    // Deleting the first entry broadcasts a type-specific action with a "which"
                    // extra, "lost" for type 1 and "clue" for type 2; other positions send
                    // nothing.
                    if(type == 1 && deletePosition == 0){
                        Intent it = new Intent("com.juzi.exiaoxin.hasPublishLost");
                        it.putExtra("which","lost");
                        sendBroadcast(it);
                    } else if(type == 2 && deletePosition == 0){
                        Intent it = new Intent("com.juzi.exiaoxin.hasPublishClue");
                        it.putExtra("which","clue");
                        sendBroadcast(it);
                    }
                    // Removal happens only after the server accepts the delete; on error the entry
                    // stays and a toast is shown.
                    infos.remove(deletePosition);
                    // Deleting the last entry hides the list and shows the empty-data image
                    // instead of refreshing the adapter.
                    if(infos.size() == 0){
                        more_info.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(MoreLostOrClueActivity.this,"\u5220\u9664\u5931\u8d25\uff01");
                }
                @Override
                public void onFinished() {
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int deleteDialogPosition;

    /**
     * 显示长按删除信息的弹框
     *
     */
    private void showDeleteDialog(int position) {
        deleteDialogPosition=position;
        // 弹出对话框
        if (dialog == null) {
            // The dialog and its buttons are built only on the first long press and reused
            // afterwards, with both buttons routed to this activity's onClick.
            View view = LayoutInflater.from(this).inflate(R.layout.popup_system_notification, null);
            system_notification_delete = (Button) view.findViewById(R.id.system_notification_delete);
            system_notification_delete.setText("\u5220\u9664");
            system_notification_cancel = (Button) view.findViewById(R.id.system_notification_cancel);
            // Hides the third button of the shared popup layout so only delete and cancel remain.
            view.findViewById(R.id.system_notification_relay).setVisibility(View.GONE);
            // 设置监听器
            system_notification_delete.setOnClickListener(this);
            system_notification_cancel.setOnClickListener(this);
            dialog = new Dialog(MoreLostOrClueActivity.this, R.style.chooseDialog);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
        // Gravity and width are applied after every show, pinning the dialog to the bottom at full
        // screen width.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(this);
        window.setAttributes(lp);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_notification_delete:
                // Shows the loading dialog before starting the request; uploadDeleteData cancels
                // it on the offline path or when the request finishes.
                DialogManager.getInstance().createLoadingDialog(this, "\u6b63\u5728\u5220\u9664...").show();
                uploadDeleteData();
                // The delete dialog is dismissed right away while the request is still running in
                // the background.
                dialog.dismiss();
                break;
            case R.id.system_notification_cancel:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-start and page-end analytics are paired with onPause under the same mPageName.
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
