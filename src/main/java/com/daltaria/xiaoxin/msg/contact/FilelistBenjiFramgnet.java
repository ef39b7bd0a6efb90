/*
 * Scans external storage on a worker thread for text, Word, Excel, PowerPoint and PDF files and
 * shows them grouped by type in an expandable list. onCreate builds the adapter over the outer
 * list and a handler. Each time the view is created, onViewCreated clears the lists, binds the
 * list view and starts the scan. The worker fills the five per-type lists and then sends message
 * 1, and only then does the handler put those lists into the outer list. Tapping a file packs its
 * details into a Kejian and returns it to the calling activity as result 999.
 */
package com.daltaria.xiaoxin.msg.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.ShareContactActivity;
import com.daltaria.xiaoxin.manager.CourseFileManager;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.ChildModle;
import com.daltaria.xiaoxin.model.Kejian;
import com.daltaria.xiaoxin.msg.adapter.FileLvAdapter;
import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.UserPreference;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Groups shown by the adapter. A group's index is its position in this list, so the order set by
 * the handler decides what each groupPosition means.
 */
public class FilelistBenjiFramgnet extends LazyLoadBaseFragment {
    private FileLvAdapter adapter;
    private Bundle arguments;
    private ExpandableListView listView;
    private MyHandler mHandler;

    //文件数据集合
    List<List<ChildModle>> files = new ArrayList<>();
    /**
     * Per-type lists, filled on the worker thread by getFile and getOrangeFile and read on the UI
     * thread once message 1 arrives.
     */
    List<ChildModle> excels = new ArrayList<>();
    List<ChildModle> ppts = new ArrayList<>();
    List<ChildModle> words = new ArrayList<>();
    List<ChildModle> txts = new ArrayList<>();
    List<ChildModle> pdfs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // The adapter holds this same list object, so the handler refills it in place and calls
        // notifyDataSetChanged instead of replacing it.
        adapter = new FileLvAdapter(getActivity(), files);
        // Message 1 means the scan finished: hand the found files to the list, refresh it and close
        // the loading dialog, skipped if the activity is already finishing.
        mHandler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(activity != null && !activity.isFinishing()){
                    switch (msg.what){
                        case 1:
                            // Group order becomes text, Word, Excel, PowerPoint, PDF; the child
                            // click handler indexes groups in exactly this order.
                            files.clear();
                            files.add(txts);
                            files.add(words);
                            files.add(excels);
                            files.add(ppts);
                            files.add(pdfs);
                            adapter.notifyDataSetChanged();
                            DialogManager.getInstance().cancelDialog();
                            break;
                    }
                }
            }
        };
    }

    /**
     * Loading is not done here; onViewCreated starts the scan each time the view is built.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public void stateUpdate() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filelist_benji_framgnet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view made again (the fragment back from the back stack) scans again: the last scan's
        // files go first, before the new list is given the adapter.
        files.clear();
        txts.clear();
        words.clear();
        excels.clear();
        ppts.clear();
        pdfs.clear();
        listView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition selects a type list by the handler's order, and childPosition
                // selects the file within it.
                File file = files.get(groupPosition).get(childPosition).getFile();
                if (file != null && file.exists()) {
                    //分享
                    Intent intent = new Intent(getActivity(), ShareContactActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "7");
                    // Limit is 20 × 1024 × 1024 = 20,971,520 bytes. A larger file only shows a
                    // toast and the picker stays open.
                    if (file.length() >= 1024 * 1024 * 20) {
                        CommonTools.showToast(getContext(), "文件大小不得超过20M");
                    } else {
                        Kejian kejian = new Kejian();
                        // Size is stored as a kilobyte string. Anything under 1024 bytes becomes
                        // "1"; otherwise bytes / 1024 is shown with two decimals, e.g. 1536 bytes
                        // gives "1.50".
                        if (file.length() < 1024) {
                            kejian.setFileSize("1");
                        } else {
                            DecimalFormat df = new DecimalFormat("0.00");
                            kejian.setFileSize(df.format(file.length() / 1024D));
                        }
                        // The course record is looked up by the current user's uid and this file's
                        // path; its s_url and p_id become the Kejian's URL and course id.
                        Article article = CourseFileManager.getInstance(getActivity()).getFileInfo(UserPreference.getInstance(getActivity()).getUid(), file.getPath());
                        kejian.setFileName(file.getName());
                        // The extension is the text after the last dot, or the whole name if there
                        // is none, since -1 + 1 = 0. The full resource name has the form
                        // package:type/entry, and the part after "/" is kept as the icon name.
                        kejian.setIconName(getResources().getResourceName(CommonTools.getFileImgResource(file.getName().substring(file.getName().lastIndexOf(".") + 1))).split("/")[1]);
                        kejian.setIcon(CommonTools.getFileImgResource(file.getName().substring(file.getName().lastIndexOf(".") + 1)));
                        kejian.setFilePath(file.getAbsolutePath());
                        kejian.setUrl(article.s_url);
                        kejian.setCourseId(article.p_id);
                        kejian.setIsLocal("1");
                        // If reading the icon URL from the arguments throws, an empty string is
                        // stored instead.
                        try {
                            kejian.setToNameIconUrl(arguments.getString("icon"));
                        } catch (Exception e) {
                            kejian.setToNameIconUrl("");
                        }
                        kejian.setToName(arguments.getString("name"));
                        bundle.putSerializable("kejian", kejian);
                        intent.putExtras(bundle);
                        // Result code 999 carries type "7" and the serialized Kejian. finish then
                        // closes the hosting picker activity so the caller receives it.
                        getActivity().setResult(999, intent);
                        getActivity().finish();
                    }

                }
                // Returning true marks the click as handled in every case, including a missing or
                // oversized file.
                return true;
            }
        });
        initBenjiData();
    }

    /**
     * 初始化本机文件
     */
    private void initBenjiData() {
        // The dialog is shown on the UI thread here and closed by the handler when message 1
        // arrives.
        DialogManager.getInstance().createLoadingDialog(getActivity(),getString(R.string.onloading)).show();
        new MyThread(getActivity()){
            @Override
            public void run() {
                super.run();
                // If the activity is gone or finishing, no scan is done and no message is sent, so
                // the dialog is not closed by this fragment.
                if (activity != null && !activity.isFinishing()) {
                    //获得SD全路径
                    String sdRootPath = Environment.getExternalStorageDirectory().getPath();
                    // Two passes: the storage root with directory filtering, then everything under
                    // orange/files without filtering.
                    File fileStorageRoot = new File(Environment.getExternalStorageDirectory().getPath());
                    File fileOrangeRoot = new File(sdRootPath + "/orange/files");
                    getFile(fileStorageRoot);
                    getOrangeFile(fileOrangeRoot);
                    // Sent only after both passes finish, so the handler always sees complete
                    // lists.
                    mHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * 遍历sd卡，将可用的文档放入集合中
     *
     * @param file 读取的文件路径
     */
    private void getFile(File file) {
        // Descends only into directories whose absolute path contains download, Download, tencent
        // or Tencent and whose own name is under 25 characters and contains none of the excluded
        // words. Because the path test uses the full path, every subfolder of a matching folder
        // also passes it; for example, …/Download/work qualifies. A top-level folder such as
        // Documents is not entered.
        if (file.isDirectory()) {
            //遍历sd，得到file文件集合
            File[] files = file.listFiles();
            // listFiles returns null for an unreadable directory; that case and an empty directory
            // both add nothing.
            if (files != null && files.length >= 1) {
                for (File sdFile : files) {

                    if ( sdFile.isDirectory() && ( sdFile.getAbsolutePath().contains("download") ||
                            sdFile.getAbsolutePath().contains("Download") ||
                            sdFile.getAbsolutePath().contains("tencent") ||
                            sdFile.getAbsolutePath().contains("Tencent")) &&
                            !sdFile.getName().contains("cache") &&
                            !sdFile.getName().contains("Cache") &&
                            !sdFile.getName().contains("log") &&
                            !sdFile.getName().contains("Log") &&
                            sdFile.getName().length() < 25 &&
                            !sdFile.getName().contains("MobileQQ") &&
                            !sdFile.getName().contains("tassistant")) {
                        // A failure inside one subdirectory is printed and the loop moves on to
                        // the next entry.
                        try {
                            //递归调用
                            getFile(sdFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Suffix tests are case-sensitive, so a name ending in ".PDF" is not
                        // listed. Entries that match no suffix are ignored.
                        if (sdFile.getName().endsWith(".doc") || sdFile.getName().endsWith(".docx")) {
                            ChildModle mode = new ChildModle(sdFile, false);
                            words.add(mode);
                        } else if (sdFile.getName().endsWith(".ppt") || sdFile.getName().endsWith(".pptx")) {
                            ChildModle mode = new ChildModle(sdFile, false);
                            ppts.add(mode);
                        } else if (sdFile.getName().endsWith(".xls") || sdFile.getName().endsWith(".xlsx")) {
                            ChildModle mode = new ChildModle(sdFile, false);
                            excels.add(mode);
                        } else if (sdFile.getName().endsWith(".txt")) {
                            ChildModle mode = new ChildModle(sdFile, false);
                            txts.add(mode);
                        } else if (sdFile.getName().endsWith(".pdf")) {
                            ChildModle modle = new ChildModle(sdFile, false);
                            pdfs.add(modle);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same type sorting as getFile, but recurses into every subdirectory with no name or path
     * filter.
     */
    private void getOrangeFile(File file) {
        if (file.isDirectory()) {
            //遍历目录，得到file文件集合
            File[] files = file.listFiles();
            if (files != null && files.length >= 1) {
                for (File sdFile : files) {

                    if (sdFile.isDirectory()) {
                        try {
                            //递归调用
                            getOrangeFile(sdFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (sdFile.getName().endsWith(".doc") || sdFile.getName().endsWith(".docx")) {
                            ChildModle mode = new ChildModle(sdFile, false);
                            words.add(mode);
                        } else if (sdFile.getName().endsWith(".ppt") || sdFile.getName().endsWith(".pptx")) {
                            ChildModle mode = new ChildModle(sdFile, false);
                            ppts.add(mode);
                        } else if (sdFile.getName().endsWith(".xls") || sdFile.getName().endsWith(".xlsx")) {
                            ChildModle mode = new ChildModle(sdFile, false);
                            excels.add(mode);
                        } else if (sdFile.getName().endsWith(".txt")) {
                            ChildModle mode = new ChildModle(sdFile, false);
                            txts.add(mode);
                        } else if (sdFile.getName().endsWith(".pdf")) {
                            ChildModle modle = new ChildModle(sdFile, false);
                            pdfs.add(modle);
                        }
                    }
                }
            }
        }
    }
}
