package com.daltaria.xiaoxin.service.fragment;

import android.content.Intent;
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
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.HomeworkInfo;
import com.daltaria.xiaoxin.model.Student;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.service.adapter.HwAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 作业简报的“已完成”页: the students who finished one homework, from the same report as
 * NoCompleteHwFragment (its finishList). The top bar of HomeworkDeatilActivity broadcasts
 * COMPLETETIME (order by 完成速度, the time the child took) or COMMITTIME (order by 提交时间).
 * The teacher replies to a student's homework here (回复); the user's own children are left out of
 * replying.
 */
public class CompleteHowFragment extends LazyLoadBaseFragment {
    /**
     * Arguments read in onCreate: "classId", "homeworkId" and the Serializable "homework".
     * homework.open picks the open-class endpoint here and the reply type.
     */
    private Bundle bundle;
    private boolean isPrepared = false;
    private String classId;
    private String homeworkId;
    private boolean mHasLoadedOnce = false;

    private RecyclerView recyclerView;

    private HwAdapter adapter;
    /**
     * The adapter holds this same list, so sorting or adding in place needs only
     * notifyDataSetChanged.
     */
    private ArrayList<Student> list = new ArrayList<>();
    private ImageView nodata;
    private View mContainer;
    private HomeworkInfo homework;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        classId = bundle.getString("classId");
        homeworkId = bundle.getString("homeworkId");
        homework = (HomeworkInfo) bundle.getSerializable("homework");
    }

    @Override
    public ArrayList<String> setBroadcastAction() {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("COMPLETETIME");
        actions.add("COMMITTIME");
        return actions;
    }

    /**
     * Both sorts reorder list in place. Collections.sort is stable, so students with equal keys
     * keep the order the server sent.
     */
    @Override
    public void dealWithBroadcastAction(String action, Intent intent) {
        if ("COMPLETETIME".equals(action)) {
            // 完成速度: the fewest minutes first; a student without a time goes last
            Collections.sort(list, new Comparator<Student>() {
                @Override
                public int compare(Student a, Student b) {
                    // minutes() never returns a negative number, so this subtraction cannot
                    // overflow, even against Integer.MAX_VALUE.
                    return minutes(a.finishTime) - minutes(b.finishTime);
                }
            });
        } else if ("COMMITTIME".equals(action)) {
            // 提交时间: the earliest handed in first
            Collections.sort(list, new Comparator<Student>() {
                @Override
                public int compare(Student a, Student b) {
                    // A missing createTime compares as the empty string and so sorts before all
                    // others. Plain string order is time order only for a fixed-width format such
                    // as yyyy-MM-dd HH:mm:ss.
                    String ta = a.createTime == null ? "" : a.createTime;
                    String tb = b.createTime == null ? "" : b.createTime;
                    return ta.compareTo(tb);
                }
            });
        }
        // The adapter exists only after onCreateView; a broadcast before that just sorts the list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** "60分钟" gives 60; an empty or unreadable time sorts last. */
    private static int minutes(String finishTime) {
        if (CommonTools.isEmpty(finishTime)) {
            return Integer.MAX_VALUE;
        }
        // Only the first run of digits counts: "约45分钟" gives 45, "1小时20分" gives 1. With no digits,
        // or a run too long for an int, parseInt throws and the result is also Integer.MAX_VALUE.
        StringBuilder digits = new StringBuilder();
        for (char c : finishTime.toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            } else if (digits.length() > 0) {
                break;
            }
        }
        try {
            return Integer.parseInt(digits.toString());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    protected void lazyLoad() {
        // The report loads at most once per fragment, and only when the view is inflated
        // (isPrepared) and the page is visible. mHasLoadedOnce is set before the request, so a
        // second visibility change starts nothing.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        mHasLoadedOnce = true;
        if (homework.open) {
            getOpenStudent();
        } else {
            getAllStudent();
        }
    }

    @Override
    public void stateUpdate() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so the loaded list survives the
        // pager dropping and recreating the view.
        if (mContainer == null) {
            mContainer = inflater.inflate(R.layout.complete_homework_fragment, container, false);
            isPrepared = true;
            initView();
            lazyLoad();
        }
        // A View can have only one parent. The kept view is detached from the old one, or adding
        // it again would throw.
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
        // 自己的孩子：在这个班级里的孩子 id，不能给自己的孩子回复
        ArrayList<String> studentIdList = new ArrayList<>();
        for (Clazz clazz : ClazzListManager.getInstance(getActivity()).getAllClazzByClazz(uid, classId)) {
            if (!CommonTools.isEmpty(clazz.studentId)) {
                studentIdList.add(clazz.studentId);
            }
        }
        // The adapter gets these ids so the user's own children are left out of replying.
        adapter = new HwAdapter(getActivity(), list, true, homework, studentIdList);
        adapter.SetClickReply(new HwAdapter.ClickReply() {
            @Override
            public void reply(int positon) {
                showReplyDialog(positon);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private final NetConnectTools.CallBackListen reportListener = new NetConnectTools.CallBackListen() {
        @Override
        public void onSuccess(String result) {
            // Results are appended, not replaced; lazyLoad sends this request only once, so the
            // list starts empty. An empty result shows the no-data picture instead of the list.
            ArrayList<Student> students = JsonUtil.getStudentHomeworkStatue(result, true);
            if (students.size() != 0) {
                nodata.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                list.addAll(students);
                adapter.notifyDataSetChanged();
            } else {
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
            // The request can end after the fragment has left its activity, when getActivity()
            // returns null.
            if (getActivity() != null) {
                CommonTools.showToast(getActivity(), R.string.fail_to_request);
            }
        }

        @Override
        public void onFinished() {
            // This runs after both success and error, so the loading dialog is closed on either
            // path.
            DialogManager.getInstance().cancelDialog();
        }
    };

    private void getOpenStudent() {
        // The open-class report is posted with no body, the class report with an empty JSON object
        // "{}".
        loadReport(Global.UrlApi + "api/v2/openclass/" + classId + "/getHomeworkDeailReport/" + homeworkId,
                "正在加载...", null);
    }

    public void getAllStudent() {
        loadReport(Global.UrlApi + "api/v2/classes/" + classId + "/getHomeworkDetailReport/" + homeworkId,
                getString(R.string.onloading), "{}");
    }

    private void loadReport(String url, String loading, String body) {
        // Without network no request is made and the no-data picture shows.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            DialogManager.getInstance().createLoadingDialog(getActivity(), loading).show();
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("AccessToken", token);
            params.put("Uid", uid);
            NetConnectTools.getInstance().postData(url, params, null, body, reportListener);
        } else {
            nodata.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            CommonTools.showToast(getActivity(), R.string.useless_network);
        }
    }

    /**
     * 回复：老师写一句评语，发给这个学生的作业；成功后这一行换成“查看回复”
     */
    private void showReplyDialog(final int position) {
        // Positions outside the current list are ignored.
        if (position < 0 || position >= list.size()) {
            return;
        }
        // The student is taken now, so a re-sort while the dialog is open still replies to the
        // same student.
        final Student student = list.get(position);
        CustomAlertDialog.getInstance().createInputAlertDialog(getActivity(), "写下您对" + student.studentName + "作业的评语",
                "取消", "回复", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.getInstance().cancelAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String comment = CustomAlertDialog.getInstance().getTv_title().getText().toString().trim();
                        // A blank comment keeps the dialog open and shows a prompt; nothing is
                        // sent.
                        if (comment.length() == 0) {
                            CustomAlertDialog.getInstance().getTv_content().setText("请输入回复内容");
                            return;
                        }
                        sendReply(student, comment);
                    }
                }).show();
    }

    private void sendReply(final Student student, final String comment) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            CommonTools.showToast(getActivity(), R.string.useless_network);
            return;
        }
        DialogManager.getInstance().createLoadingDialog(getActivity(), "正在发送...").show();
        String url = Global.UrlApi + "api/v2/classes/homework/reply";
        ArrayMap<String, String> header = new ArrayMap<>();
        header.put("AccessToken", token);
        header.put("Uid", uid);
        JSONObject object = new JSONObject();
        try {
            // type as in the dialogue request: "1" open class, "0" class
            object.put("type", homework.open ? "1" : "0");
            // The reply goes to the student's own submission (pid) as well as to the homework id.
            object.put("stuHomeworkId", student.pid);
            object.put("homeworkId", homeworkId);
            object.put("comment", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetConnectTools.getInstance().postData(url, header, null, object.toString(), new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                // The row is updated locally, so it turns to 查看回复 without reloading the report.
                student.comment = comment;
                adapter.notifyDataSetChanged();
                // The input dialog closes only on success. On failure it stays open with the typed
                // text for another try.
                CustomAlertDialog.getInstance().cancelAlertDialog();
                CommonTools.showToast(getActivity(), "回复成功");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CommonTools.outputError(ex);
                CommonTools.showToast(getActivity(), "回复失败");
            }

            @Override
            public void onFinished() {
                DialogManager.getInstance().cancelDialog();
            }
        });
    }
}
