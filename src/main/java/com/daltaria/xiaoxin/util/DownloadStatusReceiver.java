package com.daltaria.xiaoxin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.splash.login.LoginActivity;

import java.io.File;

/**
 * Fired when the update download finishes. It closes every activity, then either launches the
 * installer or falls back to the login screen.
 */
public class DownloadStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        File apkFile = new File(Global.filePath, "exue.apk");
        UpdateAlertDialog.getInstance().dialogDismiss();
        AppManager.getInstance().killAllActivity();
        if (apkFile.exists()) {//判断app更新包是否存在
            Intent intents = new Intent();
            intents.setAction(Intent.ACTION_VIEW);
            intents.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK is required because the start comes from a receiver context. The read grant
            // lets the installer open the content URI that FileUtils gives on Android 7 and newer.
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intents.setDataAndType(FileUtils.getFileUri(context, apkFile), "application/vnd.android.package-archive");
            context.startActivity(intents);
        }else {
            CommonTools.showToast(context,"安装包下载失败，请检查网络");
            Intent intents = new Intent(context, LoginActivity.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intents);

        }
    }
}
