/*
 * Lists the user's downloaded course files. A background thread loads them once from
 * CourseFileManager and hands them to mHandler as message 0, which appends them to the articles
 * list shown by CourseAdapter. Tapping a row opens the file stored at its s_pic path with another
 * app. Long-pressing opens a bottom dialog whose buttons share the file, delete it from disk and
 * from the manager's records, or cancel. The row picked by the long press is kept in
 * selectedPosition, which the dialog's click handler reads.
 */
package com.daltaria.xiaoxin.myself.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.fragment.ShareContactActivity;
import com.daltaria.xiaoxin.manager.CourseFileManager;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.Kejian;
import com.daltaria.xiaoxin.myself.adapter.CourseAdapter;
import com.daltaria.xiaoxin.service.topedu.CallOtherOpeanFile;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyCourseFileActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Backing list shared with CourseAdapter; every add or remove is followed by
     * notifyDataSetChanged so the ListView stays in step with it.
     */
    private ArrayList<Article> articles = new ArrayList<>();
    private View topbar;
    private ListView listView;
    private ImageView nodata;
    private CourseAdapter courseAdapter;
    private Dialog dialog;

    private String mPageName = "MyCourseFileActivity";
    private int limit = 10;
    private boolean flag = true;
    /**
     * Row index from the last long press; onClick reads it because the dialog's button clicks
     * carry no list position.
     */
    private int selectedPosition = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_course);

        // The handler must exist before initView starts the loading thread, because that thread
        // posts its result to mHandler.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity==null||activity.isFinishing()){
                    return;
                }
                switch (msg.what) {
                    case 0:
                        // Message 0 carries the list returned by getCourseFiles(uid). An empty
                        // result swaps the list for the nodata image; otherwise the rows are
                        // appended to articles rather than replacing what is already there.
                        ArrayList<Article> list = (ArrayList<Article>) msg.obj;
                        if(list.isEmpty()){
                            nodata.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }else {
                            articles.addAll(list);
                            courseAdapter.notifyDataSetChanged();
                        }

                        // Closes the loading dialog opened in initView, whether or not any files
                        // were found.
                        DialogManager.getInstance().cancelDialog();
                        break;

                }
            }
        };
        // findViewById must run before initView, which uses listView, and before any message
        // arrives, since the handler touches nodata and listView.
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
                }).setTitle("我的课件").build();
        listView = (ListView) findViewById(R.id.list);
        nodata = (ImageView) findViewById(R.id.nodata);
    }

    @Override
    protected void initView() {
        courseAdapter = new CourseAdapter(this, articles);
        listView.setAdapter(courseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // canOpen is an inherited flag; clearing it here stops repeated taps from opening
                // the file more than once.
                if (canOpen) {
                    canOpen = false;
                    Article article = articles.get(position);
                    // s_pic holds the local path of the downloaded file. When that file is
                    // missing, the tap only shows a toast asking the user to download it again
                    // from the article.
                    File file = new File(article.s_pic);
                    if (file.exists()) {
                        CallOtherOpeanFile call = new CallOtherOpeanFile();
                        call.openFile(MyCourseFileActivity.this, file);
                    } else {
                        CommonTools.showToast(getApplicationContext(), "文件不存在，请到原文章里重新下载");
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click listener does not also
                // fire for the same gesture.
                showDeleteDialog(position);
                return true;
            }
        });



        // The loading dialog stays up until the handler receives message 0.
        DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
        new MyThread(this){
            @Override
            public void run() {
                super.run();
                // Skips the query when the activity is already finishing, so no message is posted
                // to a closed screen.
                if (activity==null||activity.isFinishing()){
                    return;
                }
                Message message = mHandler.obtainMessage(0,CourseFileManager.getInstance(getApplicationContext()).getCourseFiles(uid));
                mHandler.sendMessage(message);

            }
        }.start();
    }
    //弹出dialog
    private void showDeleteDialog(int position) {
        // The dialog is built once, with this activity listening to all three buttons, and is
        // reused for later long presses; only selectedPosition changes between uses.
        selectedPosition = position;
        if (dialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.popup_system_notification, null);

            Button system_notification_delete = (Button) view.findViewById(R.id.system_notification_delete);
            Button system_notification_cancel = (Button) view.findViewById(R.id.system_notification_cancel);
            Button system_notification_relay = (Button) view.findViewById(R.id.system_notification_relay);

            system_notification_delete.setOnClickListener(this);
            system_notification_cancel.setOnClickListener(this);
            system_notification_relay.setOnClickListener(this);

            dialog = new Dialog(this, R.style.chooseDialog);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
        // Window attributes are set after show(): the dialog is pinned to the bottom of the screen
        // and stretched to the full screen width.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonTools.getScreenWidth(this);
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.system_notification_relay:
                // Sharing passes type "7" and a serialized Kejian that describes the file to
                // ShareContactActivity.
                Intent intent = new Intent(this,ShareContactActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type","7");
                File file2 = new File(articles.get(selectedPosition).s_pic);
                // A row whose file is gone is removed from the list and nothing is shared.
                if(!file2.exists()){
                    articles.remove(selectedPosition);
                    courseAdapter.notifyDataSetChanged();
                    CommonTools.showToast(getApplicationContext(), "文件不存在，请到原文章里重新下载");
                    dialog.dismiss();
                    break;
                }
                Kejian kejian = new Kejian();
                // The size is reported in kilobytes with two decimals, and files under 1024 bytes
                // report "1". For example, 2560 bytes gives 2560/1024.0 = 2.5, which is formatted
                // as "2.50".
                if(file2.length() < 1024){
                    kejian.setFileSize("1");
                }else {
                    DecimalFormat df   =new DecimalFormat("0.00");
                    kejian.setFileSize(df.format(file2.length()/1024.0));
                }
                kejian.setFileName(articles.get(selectedPosition).fileName);
                // The icon is chosen from the text after the last dot of the file name; with no
                // dot, lastIndexOf gives -1, so the whole name is used. getResourceName returns
                // "package:type/entry", and split("/")[1] keeps only the entry name.
                kejian.setIconName(getResources().getResourceName
                        (CommonTools.getFileImgResource(file2.getName().substring(file2.getName().lastIndexOf(".")+1))).split("/")[1]);
                kejian.setIcon(CommonTools.getFileImgResource(file2.getName().substring(file2.getName().lastIndexOf(".") + 1)));
                kejian.setFilePath(articles.get(selectedPosition).s_pic);
                kejian.setUrl(articles.get(selectedPosition).s_url);
                kejian.setCourseId(articles.get(selectedPosition).p_id);
                bundle.putSerializable("kejian",kejian);
                intent.putExtras(bundle);
                startActivity(intent);

                dialog.dismiss();
                break;
            case R.id.system_notification_delete:
                // Delete removes the file if it exists, then the manager's record keyed by
                // fileName, then the row. When the last row goes, the nodata image replaces the
                // list.
                File file = new File(articles.get(selectedPosition).s_pic);
                if(file.exists()){
                    file.delete();
                }
                CourseFileManager.getInstance(getApplicationContext()).deleteCourseFile(articles.get(selectedPosition).fileName);
                articles.remove(selectedPosition);
                courseAdapter.notifyDataSetChanged();
                if(articles.isEmpty()){
                    nodata.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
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
        // Page tracking is paired: onPageStart here and onPageEnd in onPause use the same
        // mPageName.
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
