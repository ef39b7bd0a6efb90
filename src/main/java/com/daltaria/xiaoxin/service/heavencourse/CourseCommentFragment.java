/*
 * Shows a course's comments in a pull-to-refresh list, posts new comments and pages through older
 * ones. onCreateView inflates and wires the list once, then calls initComment(true) on every call;
 * that request fetches the first page, replaces commentList and installs a new adapter.
 * loadMoreComment appends the next page, keyed on the p_id of the last comment held. Every loader
 * writes the shared noData flag, which the list's footer listeners read to decide whether to keep
 * paging. afterLoadingData, reached from the request callbacks, ends the refresh and footer states
 * and closes the loading dialog.
 */
package com.daltaria.xiaoxin.service.heavencourse;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Gift;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * desc : 我的课程评论界面fragment
 */

public class CourseCommentFragment extends LazyLoadBaseFragment {

    /**
     * Cached across onCreateView calls so the layout is inflated and bound only once, even when
     * the fragment's view is recreated.
     */
    private View view;
    /**
     * Read from the "courseDetail" argument in onCreateView; every comment URL and the posted body
     * use its getP_id, so the sending and loading methods need onCreateView to have run first.
     */
    HeavenCourseMode.DataBean.HavenCourseDetail havenCourseDetail;

    private ImageView no_data;
    private View footer;
    private CustomListView listview;
    private MyCourseCommentAdapter adapter;

    /**
     * Becomes true only after the views are bound; lazyLoad checks it.
     */
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;

    /**
     * giftList, start and limit are read and written only by getGift; start moves forward by the
     * number of gifts received.
     */
    private ArrayList<Gift> giftList = new ArrayList<Gift>();
    private int start = 0;
    private int limit = 10;
    /**
     * True once a page came back with fewer than 10 items. The footer listeners in setListener
     * skip loading while it is true, and comment and gift loading share it.
     */
    private boolean noData = false;
    private final String mPageName = "CourseCommentFragment";

    /**
     * 跟服务器交互时所需的header键值对
     */
    private ArrayMap<String,String> header = new ArrayMap<>();

    /**
     * Holds what the adapter shows: initComment replaces it and loadMoreComment appends to it. Its
     * last element's p_id is the cursor for the next page.
     */
    private ArrayList<HeavenCourseComment> commentList = new ArrayList<>();
    /**
     * Reset to "0" before each first-page request and set to the last received comment's p_id
     * afterwards; loadMoreComment reads its cursor from commentList instead.
     */
    private String lastCommentId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Only the first call reads the argument, binds views and sets listeners; setListener runs
        // before isPrepared is set, so the list is wired before lazyLoad sees it prepared.
        if(view == null) {

                havenCourseDetail = (HeavenCourseMode.DataBean.HavenCourseDetail) getArguments().getSerializable("courseDetail");

                view = inflater.inflate(R.layout.fragment_mycourse_comment, container, false);
                no_data = (ImageView) view.findViewById(R.id.no_data);
                listview = (CustomListView) view.findViewById(R.id.listview);

                setListener();
                isPrepared = true;
                lazyLoad();
        }

        // A View can have only one parent, so the cached view is detached from the old container
        // before being returned; otherwise adding it again throws IllegalStateException. After
        // this the first comment page is requested again on every call.
        ViewGroup parent = (ViewGroup)view.getParent();
        if(parent!=null){
            parent.removeView(view);
        }

        //请求数据
        initComment(true);

        return view;
    }

    /**
     * 发表评论
     */
    public void sendComment(String comment) {

        // Posts a JSON body with the course id and the comment text, then reloads the first page
        // whatever the result.
        String url = Global.UrlApi + "api/v2/airClassRoom/addCourseComment";
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            //显示LoadingDialog
            DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
            // A local map, separate from the shared header field that loadMoreComment and getGift
            // reuse.
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", uid);
            header.put("Accesstoken", token);

            JSONObject jsonObj = new JSONObject();
            // If a put fails, the stack trace is printed and whatever was already set is still
            // sent.
            try {
                jsonObj.put("f_course_id", havenCourseDetail.getP_id());
                jsonObj.put("s_comment_content", comment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String parame = jsonObj.toString();
            NetConnectTools.getInstance().postData(url, header, null, parame, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    ResponseData<String> responseData = new Gson().fromJson(result, new TypeToken<ResponseData<String>>() {
                    }.getType());
                    // "000000" is the only code treated as success; any other code shows the
                    // failure toast, and both paths then hide the input and reload.
                    if (responseData.code.equals("000000")) {

                        CommonTools.showToast(getActivity(), "评论成功");
                    } else {
                        CommonTools.showToast(getActivity(), "评论失败");
                    }
                    // The callback can arrive after the fragment is detached, when getActivity()
                    // returns null; the cast requires the host to be a HeavenCourseActivity.
                    if (getActivity() != null) {
                        ((HeavenCourseActivity)getActivity()).hiddenEdit();
                    }
                    // Passing true opens no second dialog; the one shown above is closed by
                    // initComment's onSuccess, by its afterLoadingData or by its offline branch.
                    initComment(true);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(getActivity(), R.string.fail_to_request);
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {
                    // Runs after either success or error, so the refresh and footer states are
                    // always reset.
                    afterLoadingData();
                }
            });
        } else {
            afterLoadingData();
            CommonTools.showToast(getActivity(), R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        }
    }

    /**
     * 请求数据,是刷新,还是第一次请求的标志 true是刷新
     * id 0,limit 10,p_id 课程id,上次请求的id 0
     */
    private void initComment(boolean isRefrish) {

        lastCommentId = "0";
        // First-page request: mode "0", page size 10, course id, cursor "0". With a course id of
        // 57 the path ends in "findCourseCommentsByCourseId/0/10/57/0".
        String url = Global.UrlApi + "api/v2/airClassRoom/findCourseCommentsByCourseId/" + "0/" + 10 + "/" + havenCourseDetail.getP_id() + "/" + lastCommentId;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            //显示LoadingDialog
            if(!isRefrish){
                DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
            }
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", uid);
            header.put("Accesstoken", token);
            String parame = "";
            NetConnectTools.getInstance().postData(url, header, null, parame, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // Closed before parsing, so a parse failure below cannot leave it open.
                    DialogManager.getInstance().cancelDialog();
                    try {
                        ResponseData<HeavenCourseCommentData> responseData = new Gson().fromJson(result, new TypeToken<ResponseData<HeavenCourseCommentData>>() {
                        }.getType());
                        if (responseData.code.equals("000000")) {
                            List<HeavenCourseComment> arrData = responseData.data.comments;
                            //comment总数
                            int totalNumber = responseData.data.total;
                            // The tab title changes only for a non-zero total, so an empty result
                            // leaves the previous title in place.
                            if(totalNumber != 0){
                                ((HeavenCourseActivity)getActivity()).changeTabTitle(totalNumber);
                            }

                            // An empty page shows the placeholder image and marks the end of the
                            // data.
                            if(arrData.size() == 0){
                                noData = true;
                                no_data.setVisibility(View.VISIBLE);
                                lastCommentId = "0";
                            }else {
                                no_data.setVisibility(View.GONE);
                                lastCommentId = arrData.get(arrData.size() - 1).p_id;
                            }

                            // Page-size rule: 0 or 1–9 comments set noData true, 10 or more set it
                            // false. For example, 7 comments stop footer loading, while 10 mean
                            // another page may exist.
                            if(arrData.size() < 10 && arrData.size() > 0){
                                noData = true;
                            }
                            if(arrData.size() >= 10){
                                noData = false;
                            }
                            // Replacing rather than appending keeps a refresh from duplicating
                            // comments. The new adapter means loadMoreComment can notify it, since
                            // commentList is only non-empty after this point.
                            commentList.clear();
                            commentList.addAll(arrData);
                            adapter = new MyCourseCommentAdapter(commentList, getActivity());
                            listview.setAdapter(adapter);

                        } else {
                            CommonTools.showToast(getActivity(), responseData.errorMsg);
                            no_data.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Any exception from parsing or the UI update is logged and dropped; the
                        // dialog is already closed.
                        CommonTools.outputError(e);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    CommonTools.showToast(getActivity(), R.string.fail_to_request);
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {
                    afterLoadingData();
                }
            });
        } else {
            CommonTools.showToast(getActivity(), R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        }
    }

    private void setListener() {
        listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
            @Override
            public void onRefresh() {
                // A pull only reloads when the top row is visible; otherwise it just ends the
                // refresh indicator.
                if (listview.getFirstVisiblePosition() == 0) {
                    initComment(true);
                } else {
                    listview.onRefreshComplete();
                }
            }
        });
        // Inflated once so afterLoadingData can remove this same instance later.
        footer = getActivity().getLayoutInflater().inflate(R.layout.footer, null);
        listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {
            @Override
            public void addFoot() {
                // The footer is added only while more pages may exist; otherwise footer loading
                // ends at once.
                if (!noData) {
                    listview.addFooterView(footer);
                } else {
                    listview.onFootLoadingComplete();
                }
            }
        });
        listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
            @Override
            public void onFootLoading() {
                // Paging goes ahead only while the last page was full (10 items).
                if (!noData) {
                    loadMoreComment();
                } else {
                    listview.onFootLoadingComplete();
                }
            }
        });
    }

    private void loadMoreComment(){
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Mode 1 with the p_id of the last shown comment asks for the page after it. This
            // needs commentList to be non-empty; while it is empty the first page is requested
            // again instead.
            if (commentList.isEmpty()) {
                initComment(true);
                return;
            }
            // Mode "1" with the last shown comment's p_id as cursor; if that p_id is "123", the
            // path ends in "/1/10/<course id>/123".
            String url = Global.UrlApi + "api/v2/airClassRoom/findCourseCommentsByCourseId/" + "1/" + 10 + "/" + havenCourseDetail.getP_id() + "/" + commentList.get(commentList.size() - 1).p_id;
            String uid = UserPreference.getInstance(getActivity()).getUid();
            String token = UserPreference.getInstance(getActivity()).getToken();
            // The shared header field is cleared and refilled with the current user's id and token
            // before each request.
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid", uid);
            header.put("AccessToken", token);
            // No body is sent; everything the request needs is in the path.
            NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    ResponseData<HeavenCourseCommentData> responseData = new Gson().fromJson(result, new TypeToken<ResponseData<HeavenCourseCommentData>>() {}.getType());
                    if (responseData.code.equals("000000")) {
                        List<HeavenCourseComment> list = responseData.data.comments;
                        // A short page (under 10) ends paging; a full page keeps it open.
                        if (list.size() < 10) {
                            noData = true;
                        } else {
                            noData = false;
                        }
                        no_data.setVisibility(View.GONE);
                        // New comments are added to the end of the existing list and the current
                        // adapter is told to redraw. A non-success code changes nothing, and
                        // onFinished still resets the list state.
                        commentList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    afterLoadingData();
                }

                @Override
                public void onFinished() {
                    afterLoadingData();
                }
            });
        } else {
            afterLoadingData();
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }

    /*懒加载*/
    @Override
    protected void lazyLoad() {
        // Records only that the first load happened once the view is prepared and visible;
        // isVisible is inherited.
        if (isPrepared && isVisible && !mHasLoadedOnce) {

            mHasLoadedOnce = true;
        }
    }

    @Override
    public void stateUpdate(){
        // Ends the refresh only when the list has exactly one header view.
        if (listview != null && listview.getHeaderViewsCount() == 1) {
            listview.onRefreshComplete();
        }
    }

    /**
     * 获取礼物列表数据
     *
     * @param type 对列表的操作 0：代表刷新列表，1：代表加载更多
     */
    public void getGift(final int type) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Type 0 restarts paging from offset 0; type 1 continues from the current start.
            if (type == 0) {
                start = 0;
            }

            String url = Global.UrlApi + "api/v2/scoreshop/userGifts/" + start + "/" + limit + "/" +30002;
            String uid = UserPreference.getInstance(getActivity()).getUid();
            String token = UserPreference.getInstance(getActivity()).getToken();
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Uid", uid);
            header.put("AccessToken", token);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        ArrayList<Gift> list = JsonUtil.getMyGift(result);
                        // Refresh replaces giftList and sets start to the count received. For
                        // example, 10 gifts give start 10 and noData false; a following type 1
                        // call that returns 4 gifts makes start 14 and sets noData true.
                        if (type == 0) {
                            giftList.clear();
                            giftList.addAll(list);
                            adapter.notifyDataSetChanged();
                            start = 0;
                            start = start + list.size();
                            if (list.size() < 10) {
                                noData = true;
                            } else {
                                noData = false;
                            }
                            if (list.size() > 0) {
                                no_data.setVisibility(View.GONE);
                            }
                        } else if (type == 1) {
                            giftList.addAll(list);
                            adapter.notifyDataSetChanged();
                            start = start + list.size();
                            if (list.size() < 10) {
                                noData = true;
                            } else {
                                noData = false;
                            }
                            no_data.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty response body means no gifts. On a refresh the list is hidden
                        // and the placeholder shown; for either type, paging stops.
                        if (type == 0) {
                            listview.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                        }
                        noData = true;
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // HTTP 204 is treated as no content and stops paging; other HttpException
                    // codes show the placeholder and a failure toast. Other error types only reach
                    // onFinished.
                    if (ex instanceof HttpException) {
                        HttpException httpEx = (HttpException) ex;
                        if (httpEx.getCode() == 204) {
                            no_data.setVisibility(View.VISIBLE);
                            noData = true;
                        } else {
                            no_data.setVisibility(View.VISIBLE);
                            CommonTools.showToast(getActivity(), R.string.fail_to_request);
                        }
                    }
                }

                @Override
                public void onFinished() {
                    afterLoadingData();
                }
            });
        } else {
            afterLoadingData();
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }

    /**
     * 结束刷新与加载更多状态并关闭加载框
     */
    private void afterLoadingData() {
        // listview is null until onCreateView binds it, so a callback arriving before then only
        // closes the dialog. The footer is removed only while foot loading is in progress.
        if (listview != null) {
            listview.onRefreshComplete();
            if (listview.isFootLoading) {
                listview.removeFooterView(footer);
                listview.onFootLoadingComplete();
            }
        }
        DialogManager.getInstance().cancelDialog();
    }

    @Override
    public void onResume() {
        // Page-start and page-end analytics events are paired under mPageName across resume and
        // pause.
        MobclickAgent.onPageStart(mPageName); //统计页面
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }

}
