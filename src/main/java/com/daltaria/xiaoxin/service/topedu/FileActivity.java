package com.daltaria.xiaoxin.service.topedu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.io.File;

/**
 * 文件下载：课件、网校文章里的文件、聊天里的文件。
 * 传入 "downUrl"（地址，"/" 开头的补上服务器地址）、"fileName"、"fileSize"（字节）、"brief"（说明）。
 * 文件存到 Global.filePath/files/用户ID/ 下，名字为去掉扩展名的文件名加上地址的最后一段，
 * 与打开它的界面查找已下载文件时用的路径相同；下载完成后可直接打开。
 */
public class FileActivity extends BaseActivity implements View.OnClickListener {

    private final String mPageName = "FileActivity";

    private ImageView iv_file;
    private TextView tv_file_name;
    private TextView tv_file_size;
    private TextView tv_brief;
    private ProgressBar pb_download;
    private TextView tv_progress;
    private Button btn_download;

    private String downUrl = "";
    private String fileName = "";
    private String savePath = "";
    private boolean downloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        AppManager.getInstance().addActivity(this);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("文件下载").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_file = (ImageView) findViewById(R.id.iv_file);
        tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        tv_file_size = (TextView) findViewById(R.id.tv_file_size);
        tv_brief = (TextView) findViewById(R.id.tv_brief);
        pb_download = (ProgressBar) findViewById(R.id.pb_download);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        btn_download = (Button) findViewById(R.id.btn_download);
    }

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            downUrl = bundle.getString("downUrl", "");
            fileName = bundle.getString("fileName", "");
            Object size = bundle.get("fileSize");
            if (size instanceof Integer && (Integer) size > 0) {
                tv_file_size.setText(sizeText((Integer) size));
            } else if (size instanceof String && !CommonTools.isEmpty((String) size)) {
                tv_file_size.setText((String) size);
            }
            String brief = bundle.getString("brief");
            if (!CommonTools.isEmpty(brief)) {
                tv_brief.setText(brief);
            }
        }
        if (downUrl == null) {
            downUrl = "";
        }
        if (!CommonTools.isEmpty(downUrl) && !downUrl.startsWith("http")) {
            downUrl = Global.baseURL + (downUrl.startsWith("/") ? "" : "/") + downUrl;
        }
        if (CommonTools.isEmpty(fileName)) {
            fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
        }
        tv_file_name.setText(fileName);
        int dot = fileName.lastIndexOf(".");
        iv_file.setImageResource(CommonTools.getFileBigImgResource(dot >= 0 ? fileName.substring(dot + 1) : ""));
        String baseName = (dot >= 0 ? fileName.substring(0, dot) : fileName).replace("/", "_");
        savePath = Global.filePath + "files/" + uid + "/" + baseName + downUrl.substring(downUrl.lastIndexOf("/") + 1);

        pb_download.setMax(100);
        pb_download.setProgress(0);
        if (new File(savePath).exists()) {
            showDownloaded();
        } else {
            pb_download.setVisibility(View.GONE);
            tv_progress.setVisibility(View.GONE);
            btn_download.setText("下载");
        }
        btn_download.setOnClickListener(this);
    }

    private static String sizeText(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format("%.1fK", size / 1024f);
        }
        return String.format("%.1fM", size / 1024f / 1024f);
    }

    private void showDownloaded() {
        pb_download.setVisibility(View.GONE);
        tv_progress.setVisibility(View.VISIBLE);
        tv_progress.setText("已下载");
        btn_download.setText("打开文件");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_download || downloading) {
            return;
        }
        File file = new File(savePath);
        if (file.exists()) {
            new CallOtherOpeanFile().openFile(this, file);
        } else {
            download();
        }
    }

    private void download() {
        if (CommonTools.isEmpty(downUrl)) {
            CommonTools.showToast(this, "文件地址有误");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonTools.showToast(this, R.string.useless_network);
            return;
        }
        downloading = true;
        pb_download.setVisibility(View.VISIBLE);
        tv_progress.setVisibility(View.VISIBLE);
        tv_progress.setText("正在下载");
        btn_download.setText("正在下载");
        // 先下到临时文件，完成后改名，中途失败不会留下半个文件被当作已下载
        final File part = new File(savePath + ".download");
        NetConnectTools.getInstance().loadFile(downUrl, false, part.getPath(), new NetConnectTools.ProgressCallBackListen() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (total > 0) {
                    int percent = (int) (current * 100 / total);
                    pb_download.setProgress(percent);
                    tv_progress.setText("正在下载 " + percent + "%");
                }
            }

            @Override
            public void onSuccess(File result) {
                downloading = false;
                File target = new File(savePath);
                if (result.renameTo(target)) {
                    pb_download.setProgress(100);
                    showDownloaded();
                    CommonTools.showToast(FileActivity.this, "下载完成");
                } else {
                    onError(new java.io.IOException("rename " + result), false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                downloading = false;
                CommonTools.outputError(ex);
                part.delete();
                pb_download.setVisibility(View.GONE);
                tv_progress.setVisibility(View.GONE);
                btn_download.setText("下载");
                CommonTools.showToast(FileActivity.this, "下载失败，请重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                downloading = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
