/*
 * Shows the students for one homework assignment and fetches them from the server only once, the
 * first time the fragment has its view and is visible. onCreate reads the class id, homework id
 * and serialized homework from the arguments. onCreateView inflates and caches the layout and
 * attaches a vertical RecyclerView to an HwAdapter that shares the fragment's list field. lazyLoad
 * then calls the open-class or regular-class report endpoint, depending on homework.open. Both
 * request paths parse the reply into students, append them to the shared list, and switch between
 * the list and the no-data image.
 */
package com.daltaria.xiaoxin.service.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.HomeworkInfo;
import com.daltaria.xiaoxin.model.Student;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.HwAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;

import java.util.ArrayList;

public class NoCompleteHwFragment extends LazyLoadBaseFragment {
    private Bundle bundle;
    /**
     * Set once the layout is inflated; lazyLoad returns early until then because the views it
     * touches don't exist yet.
     */
    private boolean isPrepared = false;
    private String classId;
    private String homeworkId;
    /**
     * Once set, lazyLoad never runs again for this fragment instance, even if the earlier request
     * failed.
     */
    private boolean mHasLoadedOnce = false;

    private RecyclerView recyclerView;

    private HwAdapter adapter;
    /**
     * The adapter receives this same instance, so appending here and calling notifyDataSetChanged
     * is how fetched rows reach the screen.
     */
    private ArrayList<Student> list=new ArrayList<>();
    private ImageView nodata;
    /**
     * Cached root view, reused by later onCreateView calls instead of inflating again.
     */
    private View mContainer;
    private HomeworkInfo homework;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry classId, homeworkId and homework. Both ids are joined into the
        // request URLs, and homework both chooses the endpoint in lazyLoad and is passed to the
        // adapter.
        bundle = getArguments();
        classId = bundle.getString("classId");
        homeworkId = bundle.getString("homeworkId");
        homework=(HomeworkInfo)bundle.getSerializable("homework");
    }

    @Override
    protected void lazyLoad() {
        // Three guards: the view must be prepared, the inherited visibility flag must be set, and
        // no load may have started. The flag is set before the request is sent.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        mHasLoadedOnce = true;
        if (homework.open){
            getOpenStudent();
        }else {
            getAllStudent();
        }
    }

    @Override
    public void stateUpdate() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate only the first time. Later calls return the cached view, so the adapter keeps
        // its rows and this path does not call lazyLoad again.
        if (mContainer == null) {

            mContainer = inflater.inflate(R.layout.complete_homework_fragment, container, false);

            isPrepared = true;

            initView();

            // Called here because the fragment may already be visible when its view is created.
            // isPrepared is set just above so that the guard can pass.
            lazyLoad();



        }

        // A cached view can still be attached to the container from the previous creation. A View
        // may have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mContainer.getParent();

        if (parent != null) {

            parent.removeView(mContainer);

        }

        return mContainer;

    }
    private void initView() {
        recyclerView = (RecyclerView) mContainer.findViewById(R.id.swipe_target);
        nodata = (ImageView) mContainer.findViewById(R.id.nodata);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HwAdapter(getActivity(),list,false,homework,null);
        recyclerView.setAdapter(adapter);
    }
    private void getOpenStudent() {
        // With no network, no request is sent; the no-data image is shown with a toast.
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            DialogManager.getInstance().createLoadingDialog(getActivity(),"正在加载...").show();
            String url= Global.UrlApi+"api/v2/openclass/"+classId+"/getHomeworkDeailReport/"+ homeworkId;
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("AccessToken", token);
            params.put("Uid", uid);
            // Posts with a null body, while getAllStudent posts "{}". The loading dialog is closed
            // in onFinished and also in onError.
            NetConnectTools.getInstance().postData(url, params, null, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // This local list shadows the field. The parsed rows are appended to
                    // NoCompleteHwFragment.this.list, which the adapter holds, rather than
                    // replacing it.
                    ArrayList<Student> list=JsonUtil.getStudentHomeworkStatue(result,false);
                    // An empty parse result hides the RecyclerView and shows the no-data image
                    // instead.
                    if (list.size()!=0) {
                        nodata.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        NoCompleteHwFragment.this.list.addAll(list);
                        adapter.notifyDataSetChanged();
                    }else {
                        nodata.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    nodata.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(getActivity(),R.string.fail_to_request);
                }

                @Override
                public void onFinished() {
                    DialogManager.getInstance().cancelDialog();
                }
            });
        }else {
            nodata.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }
    /**
     * Same flow as getOpenStudent but against the classes endpoint with a "{}" body. Its error
     * callback only switches to the no-data image and closes the dialog.
     */
    public void getAllStudent() {
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            String urlapi = Global.UrlApi + "api/v2/classes/" + classId + "/getHomeworkDetailReport/"+homeworkId;
            DialogManager.getInstance().createLoadingDialog(getActivity(), getString(R.string.onloading)).show();
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("AccessToken", token);
            params.put("Uid", uid);
            NetConnectTools.getInstance().postData(urlapi, params, null, "{}", new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    ArrayList<Student> list=JsonUtil.getStudentHomeworkStatue(result,false);
                    if (list.size()!=0) {
                        nodata.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        NoCompleteHwFragment.this.list.addAll(list);
                        adapter.notifyDataSetChanged();
                    }else {
                        nodata.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    nodata.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {
                    DialogManager.getInstance().cancelDialog();
                }
            });
        }else {
            nodata.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }
}
