/*
 * Shows the current user's course files from CourseFileManager in a list, loading them on a worker
 * thread each time the view is created. The worker sends message 1 with the loaded list. The
 * handler copies it into the list the adapter holds and shows either the list or an empty-state
 * image. Tapping an entry whose local file exists returns a Kejian to the calling activity as
 * result 999. Tapping one whose file is missing removes that entry instead.
 */
package com.daltaria.xiaoxin.msg.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.ShareContactActivity;
import com.daltaria.xiaoxin.manager.CourseFileManager;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.Kejian;
import com.daltaria.xiaoxin.myself.adapter.CourseAdapter;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.UserPreference;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FilelistKejianFragment extends LazyLoadBaseFragment {
    private Bundle arguments;
    private CourseAdapter adapter;
    private MyHandler mHandler;
    /**
     * The same list object is held by the adapter, so it is refilled in place and never
     * reassigned.
     */
    private ArrayList<Article> articles = new ArrayList<>();
    private ListView listView;
    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        adapter = new CourseAdapter(getActivity(), articles);
        mHandler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case 1:
                            articles.clear();
                            // msg.obj is the list returned by getCourseFiles for the current uid.
                            articles.addAll((ArrayList<Article>) msg.obj);
                            // With no entries, the list is hidden and the empty-state image is
                            // shown instead.
                            if (articles.size() <= 0) {
                                listView.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                            DialogManager.getInstance().cancelDialog();
                            break;
                    }
                }
            }
        };
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void stateUpdate() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filelist_kejian, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listView);
        imageView = (ImageView) view.findViewById(R.id.bigFlase);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //分享
                Intent intent = new Intent(getActivity(), ShareContactActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "7");
                // s_pic is used as the local path of the course file.
                File file = new File(articles.get(position).s_pic);

                // A stale entry is dropped from the shown list only. Nothing is returned, and the
                // picker stays open.
                if (!file.exists()) {
                    articles.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    Kejian kejian = new Kejian();

                    // Same size rule as the storage tab: under 1024 bytes gives "1", otherwise
                    // kilobytes with two decimals, e.g. 2048 bytes gives "2.00".
                    if (file.length() < 1024) {
                        kejian.setFileSize("1");
                    } else {
                        DecimalFormat df = new DecimalFormat("0.00");
                        kejian.setFileSize(df.format(file.length() / 1024D));
                    }

                    kejian.setFileName(articles.get(position).fileName);
                    // "[/]" is a regex character class matching just "/", so this keeps the entry
                    // part of the resource name.
                    kejian.setIconName(getResources().getResourceName(CommonTools.getFileImgResource(file.getName().substring(file.getName().lastIndexOf(".") + 1))).split("[/]")[1]);
                    kejian.setToName(arguments.getString("name"));
                    try {
                        kejian.setToNameIconUrl(arguments.getString("icon"));
                    } catch (Exception e) {
                        kejian.setToNameIconUrl("");
                    }
                    kejian.setIcon(CommonTools.getFileImgResource(file.getName().substring(file.getName().lastIndexOf(".") + 1)));
                    kejian.setFilePath(articles.get(position).s_pic);
                    kejian.setUrl(articles.get(position).s_url);
                    kejian.setCourseId(articles.get(position).p_id);
                    bundle.putSerializable("kejian", kejian);
                    intent.putExtras(bundle);
                    // Result 999 with type "7" and the Kejian, then the hosting picker activity
                    // closes.
                    getActivity().setResult(999, intent);
                    getActivity().finish();
                }
            }
        });
        //开启线程，更新UI
        new MyThread(getActivity()) {
            @Override
            public void run() {
                super.run();
                // No load is attempted if the activity is gone or finishing, and the loading
                // dialog is then left as it is.
                if (activity != null && !activity.isFinishing()) {
                    Message message = mHandler.obtainMessage(1, CourseFileManager.getInstance(getActivity()).getCourseFiles(UserPreference.getInstance(getActivity()).getUid()));
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }
}
