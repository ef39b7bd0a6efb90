/*
 * Shows a newest-first, paged list of homework summaries fetched from the getHomeworkDesc
 * endpoint, with pull-to-refresh and load-more. onCreate finds the views, builds the adapter and
 * listeners, then getAllWork loads the first page (type 0, limit 10). A pull from the top reruns
 * getAllWork, and reaching the footer calls getLoadFinishHomeWork, which sends type 2 with farTime
 * to append the next page. The handlers share workDetails, which backs the adapter, plus nearTime
 * and farTime (the first and last createTime after sorting) and canLoad, which is true only after
 * a full page of 10. onActivityResult patches the counts of one row when a detail screen returns.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.WorkDetail;
import com.daltaria.xiaoxin.service.adapter.HomeworkFinishAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CheckHomeworkActivity extends BaseActivity{

    private CustomListView listHomework;
    private Button top;
    private HomeworkFinishAdapter homeworkFinishAdapter;
    /**
     * List handed to the adapter in initView; every loader mutates this same instance with clear
     * or addAll and then calls notifyDataSetChanged.
     */
    private ArrayList<WorkDetail> workDetails=new ArrayList<WorkDetail>();
    //界面无数据显示界面
    private ImageView no_data;
    private View footer;
    /**
     * createTime of the last item after sorting; sent as the cursor with type 2 to fetch the next
     * page.
     */
    private String farTime;
    /**
     * createTime of the first item after sorting; sent with type 1 by getFreshFinishHomeWork.
     */
    private String nearTime;
    //友盟
    private final String mPageName = "CheckHomeworkActivity";


    private boolean isShowDelete = false;
    /**
     * True only when the last first-page or load-more response held exactly 10 items, the page
     * size; gates both footer callbacks.
     */
    private boolean canLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.homework_finish_activity);
        // Order matters: initView and setListener dereference listHomework, so the views must be
        // found first, and the adapter must exist before getAllWork fills workDetails.
        findViewById();
        initView();
        setListener();
        getAllWork();
    }



    @Override
    protected void findViewById()
    {
        listHomework = (CustomListView)findViewById(R.id.listhomework);
        no_data= (ImageView) findViewById(R.id.no_data);

    }
    @Override
    protected void initView() {
        TopBarBuilder build = new TopBarBuilder(findViewById(R.id.top_layout_header));
        build.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).setTitle("作业简报");

        workDetails=new ArrayList<>();
        homeworkFinishAdapter=new HomeworkFinishAdapter(this,workDetails);
        listHomework.setAdapter(homeworkFinishAdapter);
        // After a row is deleted, an empty adapter swaps in the placeholder; otherwise the first
        // page is reloaded, so the time cursors and canLoad are rebuilt from the server.
        homeworkFinishAdapter.setOnDeleteCompleteListener(new HomeworkFinishAdapter.OnDeleteCompleteListener() {
            @Override
            public void deleteFinish() {
                if(homeworkFinishAdapter.getCount() == 0) {
                    no_data.setVisibility(View.VISIBLE);
                    listHomework.setVisibility(View.GONE);
                }else {
                    getAllWork();
                }
            }
        });
    }


    public void getAllWork(){
       if (NetworkUtils.isNetworkAvailable(this)){

       try {
           String urlapi= Global.UrlApi+"api/v2/classes/getHomeworkDesc";
           // The loading dialog is closed in onSuccess, in onError and in the catch block.
           DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();

           // The same three values that getFreshFinishHomeWork sets as request headers.
           ArrayMap<String,String> map = new ArrayMap<>();
           map.put("Source","102");
           map.put("AccessToken",token);
           map.put("Uid",uid);

           // First-page request: type 0 with an empty createTime, unlike the later calls that pass
           // a cursor.
           JSONObject obj = new JSONObject();
           obj.put("type",0);
           obj.put("limit",10);
           obj.put("createTime","");

           NetConnectTools.getInstance().postData(urlapi, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
               @Override
               public void onSuccess(String result) {
                   ArrayList<WorkDetail> data = JsonUtil.getAllWorks(result);
                   if(data!=null&&data.size()>0)
                   {

                       // After the descending sort, index 0 holds the greatest createTime and the
                       // last index the smallest; these become nearTime and farTime. An empty or
                       // null result leaves the old list and cursors untouched.
                       Collections.sort(data,new MyComparator());
                       workDetails.clear();
                       workDetails.addAll(data);
                       farTime=workDetails.get(workDetails.size()-1).createTime;
                       nearTime=workDetails.get(0).createTime;
                       homeworkFinishAdapter.notifyDataSetChanged();

                   }
                   DialogManager.getInstance().cancelDialog();
                   if (workDetails.size() == 0) {
                       no_data.setVisibility(View.VISIBLE);
                       listHomework.setVisibility(View.GONE);
                   }
                   // Example: 10 items gives true and allows load-more, 7 items gives false, and a
                   // null parse gives false.
                   canLoad = data != null && data.size() ==10;

               }

               @Override
               public void onError(Throwable ex, boolean isOnCallback) {
                   DialogManager.getInstance().cancelDialog();
                   CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
               }

               @Override
               public void onFinished() {
                   // Stops the pull-to-refresh indicator once the request ends.
                   listHomework.onRefreshComplete();
               }
           });
       } catch (Exception e) {
           DialogManager.getInstance().cancelDialog();
           e.printStackTrace();
       }
         }else{
           DialogManager.getInstance().cancelDialog();
           listHomework.onRefreshComplete();
           CommonTools.showToast(this, R.string.useless_network);
       }
    }



    private void setListener(){
        listHomework.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                //首先判断是否自动刷新
                if(listHomework.getfirstVisibleIndex()==0) {
                    getAllWork();
                    return;
                }
                // A refresh fired while the list is not at its first item only stops the
                // indicator.
                listHomework.onRefreshComplete();
            }
        });

        footer= View.inflate(this,R.layout.footer,null);

        listHomework.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // The footer is added only while more pages are expected; otherwise the
                // foot-loading state ends at once.
                if(canLoad) {listHomework.addFooterView(footer);}
                else listHomework.onFootLoadingComplete();
            }
        });

        listHomework.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                // Loads the next page only when the previous response was a full page.
                if(canLoad) getLoadFinishHomeWork();
                else listHomework.onFootLoadingComplete();
            }
        });
    }

    //刷新
    private void getFreshFinishHomeWork()
    {
        // Fetches items relative to nearTime through xUtils directly, not NetConnectTools, and
        // prepends them.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                String urlapi = Global.UrlApi + "api/v2/classes/getHomeworkDesc";
                RequestParams requestParams = new RequestParams(urlapi);
                requestParams.addHeader("Source", "102");
                requestParams.addHeader("AccessToken", token);
                requestParams.addHeader("Uid", uid);

                JSONObject obj = new JSONObject();
                obj.put("type", 1);
                obj.put("limit", 10);
                obj.put("createTime", nearTime);
                // Sends the JSON object as the raw request body.
                requestParams.setAsJsonContent(true);
                requestParams.setBodyContent(obj.toString());
                requestParams.setCharset("UTF-8");
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ArrayList<WorkDetail> data = JsonUtil.getAllWorks(result);
                        if (data != null && data.size() > 0) {
                            Collections.sort(data, new MyComparator());
                            nearTime=data.get(0).createTime;
                            // The sorted batch is inserted at index 0, ahead of the existing
                            // items, and nearTime moves to its first entry.
                            workDetails.addAll(0,data);
                            homeworkFinishAdapter.notifyDataSetChanged();

                        } else if (workDetails.size() == 0) {
                            no_data.setVisibility(View.VISIBLE);
                        }
                        listHomework.onRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        listHomework.onRefreshComplete();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }
                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
                listHomework.onRefreshComplete();
            } catch (Exception e) {
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();
                listHomework.onRefreshComplete();

            }
        }else{
            listHomework.onRefreshComplete();
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    //加载
    private void getLoadFinishHomeWork()
    {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                String urlapi= Global.UrlApi+"api/v2/classes/getHomeworkDesc";

                ArrayMap<String,String> map=new ArrayMap<String,String>();
                map.put("Source","102");
                map.put("AccessToken",token);
                map.put("Uid", uid);

                JSONObject obj=new JSONObject();
                obj.put("type",2);
                obj.put("limit",10);
                obj.put("createTime",farTime);

                NetConnectTools.getInstance().postData(urlapi, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        ArrayList<WorkDetail> data = JsonUtil.getAllWorks(result);
                        if (data != null && data.size() > 0) {
                            Collections.sort(data, new MyComparator());
                            // The cursor moves to the smallest createTime of the new batch, so the
                            // next load continues from there.
                            farTime=data.get(data.size()-1).createTime;
                            workDetails.addAll(data);
                        }
                        else {
                            // An empty page gets a toast; canLoad then becomes false, so later
                            // footer pulls end without a request.
                            CommonTools.showToast(getApplicationContext(), R.string.no_data);
                        }
                        canLoad = data != null && data.size() == 10;
                        homeworkFinishAdapter.notifyDataSetChanged();
                        listHomework.onFootLoadingComplete();
                        // The footer is removed after every load; addFoot adds it back on the next
                        // pull if canLoad is still true.
                        listHomework.removeFooterView(footer);

                        if(workDetails.size()==0)
                        {
                            no_data.setVisibility(View.VISIBLE);
                        }

                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        listHomework.onFootLoadingComplete();
                        listHomework.removeFooterView(footer);
                    }
                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                listHomework.onFootLoadingComplete();
                listHomework.removeFooterView(footer);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                listHomework.onFootLoadingComplete();
                listHomework.removeFooterView(footer);
            }
        }else{
            listHomework.onFootLoadingComplete();
            listHomework.removeFooterView(footer);
            CommonTools.showToast(this, R.string.useless_network);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 10 and result code 20 are handled. Extras default to -1,
        // so a missing value skips the update.
        if(requestCode == 10 && resultCode == 20){
            int position = data.getIntExtra("position", -1);
            int finishNum = data.getIntExtra("finishNum", -1);
            int unFinishNum = data.getIntExtra("unFinishNum", -1);
            if(position != -1 && finishNum != -1 && unFinishNum != -1){
                // Guards against a position that points past the list, for example after a refresh
                // has changed its size.
                if (workDetails == null || position >= workDetails.size()) return;
                WorkDetail workDetail = workDetails.get(position);
                workDetail.finishNum = finishNum;
                // The returned unFinishNum is stored in the startNum field.
                workDetail.startNum = unFinishNum;
                homeworkFinishAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking; onPause ends the same page name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    class  MyComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            WorkDetail t1 = (WorkDetail) o1;
            WorkDetail t2 = (WorkDetail) o2;
        // Reversed operands give a descending order by createTime, compared as strings. The raw
        // Comparator casts, so a non-WorkDetail element throws ClassCastException, and a null
        // createTime on t2 throws NullPointerException.
        return t2.createTime.compareTo(t1.createTime);
    }
    }



}
