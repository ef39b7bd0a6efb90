package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.NoticeStudent;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 一条班级通知的未读名单：extra "noticeId"、"classId"、"classType"（通知类型）。
 * 列出还没有读这条通知的家长（孩子、关系、电话），点电话可以拨打
 */
public class NoticeStudentActivity extends BaseActivity {

    private ListView listview;
    private TextView no_data;
    private TopBarBuilder topBarBuilder;
    private ArrayList<NoticeStudent> students = new ArrayList<>();
    private StudentAdapter adapter;
    private String noticeId = "";
    private String classId = "";
    private String classType = "";
    private final String mPageName = "NoticeStudentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_notice_student);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        listview = (ListView) findViewById(R.id.list);
        no_data = (TextView) findViewById(R.id.no_data);
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header));
        topBarBuilder.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle("未读名单");
    }

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            noticeId = bundle.getString("noticeId", "");
            classId = bundle.getString("classId", "");
            classType = bundle.getString("classType", "");
        }
        adapter = new StudentAdapter(this);
        listview.setAdapter(adapter);
        getNoReadStudents();
    }

    private void getNoReadStudents() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonTools.showToast(this, R.string.useless_network);
            return;
        }
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        String url = Global.UrlApi + "api/v2/classNotice/searchNoReadUsers/" + noticeId + "/" + classType + "/" + classId;
        ArrayMap<String, String> header = new ArrayMap<>();
        header.put("AccessToken", token);
        header.put("Uid", uid);
        NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                DialogManager.getInstance().cancelDialog();
                ArrayList<NoticeStudent> list = new ArrayList<>();
                try {
                    JSONArray data = new JSONObject(result).optJSONArray("data");
                    if (data != null) {
                        list = new Gson().fromJson(data.toString(), new TypeToken<ArrayList<NoticeStudent>>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                students.clear();
                students.addAll(list);
                adapter.notifyDataSetChanged();
                topBarBuilder.setTitle("未读名单(" + students.size() + ")");
                no_data.setVisibility(students.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(NoticeStudentActivity.this, R.string.fail_to_request);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    class StudentAdapter extends BaseAdapter {
        private Context context;

        StudentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return students.size();
        }

        @Override
        public Object getItem(int position) {
            return students.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.notice_student_item, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.phone = (TextView) convertView.findViewById(R.id.phone);
                holder.call = (ImageView) convertView.findViewById(R.id.call);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final NoticeStudent student = students.get(position);
            String relation = CommonTools.isEmpty(student.relationName) ? "家长" : student.relationName;
            holder.name.setText(student.studentName + relation + (CommonTools.isEmpty(student.userName) ? "" : "(" + student.userName + ")"));
            holder.phone.setText(student.phone);
            LoadingImgUtil.loadimg(Global.baseURL + student.imgUrl, holder.icon, null, true);
            holder.call.setVisibility(CommonTools.isEmpty(student.phone) ? View.GONE : View.VISIBLE);
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + student.phone));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView phone;
        ImageView call;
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
}
