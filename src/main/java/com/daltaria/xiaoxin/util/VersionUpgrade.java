/*
 * Checks the installed app version against the latest version reported by the server and,
 * depending on the caller's mode, reports the result, offers an optional update, or shows a
 * blocking update dialog. getVersion fetches the version data and hands it to upgradeinfo, or for
 * mode 2 checks only the minimum version. Both paths turn dotted versions into same-width digit
 * strings with padPart and compare them as ints. Updates are downloaded through DownloadManager.
 * In mode 0, when no update is needed or the optional one is declined, getActivityTipInfo loads a
 * promotional image and shows it in a dialog over a blurred capture of the screen.
 */
package com.daltaria.xiaoxin.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.EXXApplication;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.VersionInfo;
import com.daltaria.xiaoxin.splash.dialog.BaseDialog;
import com.daltaria.xiaoxin.splash.dialog.Swing;
import com.daltaria.xiaoxin.splash.dialog.ZoomOutExit;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.view.RectImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class VersionUpgrade {
    /**
     * Overwritten on every successful version request; null if JsonUtil could not parse the
     * response.
     */
    public VersionInfo versionData;
    public Activity activity;
    /**
     * Filled from the advertisement response in getActivityTipInfo and read later by the image
     * click handler in getDialog.
     */
    private String imgUrl = "";
    private String acturl = "";
    private String title = "";
    /**
     * Assigned by getDialog and then configured and shown by showActivityDialog, so getDialog must
     * run before those calls.
     */
    private BaseDialog dialog = null;
    private Handler handler;
    private String des = "";
    /**
     * Set to 1 while a version request is in flight so repeated getVersion calls are ignored;
     * reset on success, on a null parse and on error.
     */
    private int dialognum = 0;
    /**
     * Becomes 1 after the first "暂不升级" click so the advertisement fetch is not repeated by later
     * declines.
     */
    private int canclenum = 0;

    public VersionUpgrade(final Activity context) {
        activity = context;
        // Bound to the main looper, so both the toast for message 0 and the runnables posted in
        // getActivityTipInfo run on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        CommonTools.showToast(context, (String) msg.obj);
                        break;
                }
            }
        };
    }

    /**
     * type 2 only checks the minimum version and may force an update, type 1 reports "already
     * latest" with a toast, and type 0 also updates Global.hasRedPoint and may show the
     * advertisement. The caller's handler receives 2000 when an update is needed and 1000 when it
     * is not.
     */
    public void getVersion(final int type, final Handler handler) {
        if (NetworkUtils.isNetworkAvailable(activity)&&dialognum==0) {
            dialognum=1;
            String url = Global.UrlApi + "api/v2/latestversion";
            final ArrayMap<String, String> header = new ArrayMap<String, String>();
            header.put("Source", "102");
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    versionData = JsonUtil.getAppVersion(result);
                    if (versionData != null) {
                        try {

                            if(type==2){
                                String mindVersion=versionData.minVersion;
                                if(!CommonTools.isEmpty(mindVersion)){
                                    String[] versionArray= CommonTools.getVersionName(activity).split("\\.");
                                    String[] mindVersionArray=mindVersion.split("\\.");
                                    // Only three-part versions on both sides are compared;
                                    // otherwise nothing happens for type 2.
                                    if(versionArray.length==3 && mindVersionArray.length==3){
                                        String versonstr=padPart(versionArray[0],mindVersionArray[0])+padPart(versionArray[1],mindVersionArray[1])+padPart(versionArray[2],mindVersionArray[2]);
                                        String minversonstr=padPart(mindVersionArray[0],versionArray[0])+padPart(mindVersionArray[1],versionArray[1])+padPart(mindVersionArray[2],versionArray[2]);
                                        if(versonstr.length()>minversonstr.length()){
                                            for(int i=0;i<versonstr.length()-minversonstr.length();i++) minversonstr=minversonstr+"0";
                                        }else if(versonstr.length()<minversonstr.length()){
                                            for(int i=0;i<minversonstr.length()-versonstr.length();i++) versonstr=versonstr+"0";
                                        }
                                        int versionint=Integer.parseInt(versonstr);
                                        int minVersionint=Integer.parseInt(minversonstr);
                                        // Example: installed 1.2.3 with minVersion 1.3.0 gives 123
                                        // against 130, so the blocking dialog is shown.
                                        if(minVersionint>versionint){
                                            sendHandlerMessage(handler, 2000);
                                            showUpdateKillDialog(activity, versionData);
                                        }
                                    }
                                }

                            }else{
                                upgradeinfo(activity, versionData, type, handler);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        dialognum=0;
                    }else{
                        dialognum=0;
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    dialognum=0;
                    CommonTools.outputError(ex);
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    private void sendHandlerMessage(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    // A part is padded with zeros to the other's length, so 1.2.10 against 1.10.0 compares 10210 with 11000.
    private static String padPart(String part, String other) {
        StringBuilder sb = new StringBuilder(part);
        while (sb.length() < other.length()) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * Any failure, including a version with fewer than three parts (an out-of-bounds index) or a
     * digit string too long for an int, is caught at the end and the check silently stops.
     */
    private void upgradeinfo(final Context context, final VersionInfo versionData, final int type, final Handler handler) {
        try {

            String versionN = CommonTools.getVersionName(context);
            String versionV = versionData.versionNumber;

            String[] versionNs = versionN.split("\\.");
            String[] versionVs = versionV.split("\\.");

            // padPart pads each pair of parts to the same width, so curversion and serversion come
            // out the same length; for 1.2.3 against 1.3.0 they are "123" and "130".
            String curversion = padPart(versionNs[0], versionVs[0]) + padPart(versionNs[1], versionVs[1]) + padPart(versionNs[2], versionVs[2]);
            String serversion = padPart(versionVs[0], versionNs[0]) + padPart(versionVs[1], versionNs[1]) + padPart(versionVs[2], versionNs[2]);

            if (curversion.length() > serversion.length()) {
                for (int i = 0; i < curversion.length() - serversion.length(); i++) {
                    serversion += "0";
                }
            } else if (curversion.length() < serversion.length()) {
                for (int i = 0; i < serversion.length() - curversion.length(); i++) {
                    curversion += "0";
                }
            }

            int curversionint = Integer.parseInt(curversion);
            int serversionint = Integer.parseInt(serversion);
            // Equal versions count as up to date.
            if (curversionint >= serversionint) {
                if(type==0)  Global.hasRedPoint=false;
                sendHandlerMessage(handler, 1000);
                if (type == 1) {
                    CommonTools.showToast(context, R.string.lastest_version);
                } else if (type == 0) {
                    getActivityTipInfo();
                }
            } else {
                // The red point is only maintained for type 0 checks.
                if(type==0)  Global.hasRedPoint=true;
                sendHandlerMessage(handler, 2000);
                String mindVersion=versionData.minVersion;
                if(mindVersion!=null && !mindVersion.equals("")){
                    String[] versionArray= versionN.split("\\.");
                    String[] mindVersionArray=mindVersion.split("\\.");
                    // A minimum version that does not split into three parts is reported as wrong
                    // data instead of falling back to the optional dialog.
                    if(versionArray.length==3 && mindVersionArray.length==3){
                        String versonstr=padPart(versionArray[0],mindVersionArray[0])+padPart(versionArray[1],mindVersionArray[1])+padPart(versionArray[2],mindVersionArray[2]);
                        String minversonstr=padPart(mindVersionArray[0],versionArray[0])+padPart(mindVersionArray[1],versionArray[1])+padPart(mindVersionArray[2],versionArray[2]);
                        if(minversonstr.length()!=versonstr.length()) minversonstr=minversonstr+"0";
                        int versionint=Integer.parseInt(versonstr);
                        int minVersionint=Integer.parseInt(minversonstr);

                        // The installed version being below minVersion forces the blocking dialog;
                        // otherwise the user may decline.
                        if(mindVersion!=null && !mindVersion.equals("") && minVersionint>versionint){
                            showUpdateKillDialog(context, versionData);
                        }else{
                            showUpdateDialog(context, versionData,type);
                        }
                    }else{
                        CommonTools.showToast(context,R.string.wrong_data);
                    }
                }else {
                    showUpdateDialog(context, versionData,type);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showUpdateDialog(final Context context, final VersionInfo versionData, final int type) {
        // Nothing is shown while another CustomAlertDialog is already open, so a second check
        // cannot stack dialogs.
        if(!CustomAlertDialog.getInstance().isShowAlertDialog()){
            CustomAlertDialog.getInstance().createAlertDialogUpdate(context, "最新版本" + versionData.versionNumber + "特征：",
                    versionData.desc, "暂不升级", "现在升级", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomAlertDialog.getInstance().cancelAlertDialog();

                            // Declining an optional update in mode 0 moves on to the
                            // advertisement, but only once per instance.
                            if(canclenum==0&&type==0) getActivityTipInfo();
                            canclenum=1;
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomAlertDialog.getInstance().cancelAlertDialog();
                            // An empty download URL just closes the dialog.
                            if (!TextUtils.isEmpty(versionData.versionUrl)) {
                                download(versionData.versionUrl);
                            }
                        }
                    }).show();
        }
    }

    private void showUpdateKillDialog(final Context context, final VersionInfo versionData) {

        // The check is on CustomAlertDialog even though the dialog created is an
        // UpdateAlertDialog.
        if(!CustomAlertDialog.getInstance().isShowAlertDialog()){
            UpdateAlertDialog.getInstance().createAlertUpDateDialog(context, "最新版本" + versionData.versionNumber + "特征：\n", versionData.desc,
                    "马上升级", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Without a network only a toast is shown and the button stays
                                // enabled, so the user can try again.
                                if (NetworkUtils.isNetworkAvailable(context)){
                                    NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Before downloading, all notifications are cleared, auto
                                    // login is turned off and the message service is stopped.
                                    mgr.cancelAll();

                                    UserPreference.getInstance(context).storeAutoLogin(0);
                                    //停止服务
                                    context.stopService(EXXApplication.getInstance().getMsgService());
                                    // The button is disabled so repeated taps cannot queue several
                                    // downloads.
                                    Button btn = (Button) view;
                                    btn.setText("正在下载中...");
                                    btn.setEnabled(false);
                                    btn.setClickable(false);

                                    if (!TextUtils.isEmpty(versionData.versionUrl)) {
                                        download(versionData.versionUrl);
                                    }
                                }else{
                                    CommonTools.showToast(context, R.string.useless_network);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();
        }
    }

    /**
     * The response's "activity" object supplies the image path, target URL, description and name,
     * which are kept in fields for the click handler in getDialog.
     */
    private void getActivityTipInfo() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            String url = Global.UrlApi+"api/v2/activity/getAdvertisement/3";
            NetConnectTools.getInstance().getData(url, null, new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    LogUtil.i("图片======"+result);
                    try {
                        JSONObject json=new JSONObject(result).getJSONObject("activity");
                        imgUrl = json.getString("imgUrl");
                        acturl = json.getString("url");
                        des = json.getString("description");
                        title = json.getString("name");
                        if(!CommonTools.isEmpty(imgUrl)){
                            // The first character of imgUrl is dropped before joining it to
                            // UrlApi, so a value such as "/img/a.png" is appended as "img/a.png".
                            LoadingImgUtil.getImageFile(Global.UrlApi+imgUrl.substring(1), new LoadingImgUtil.OnFileImageLoadingListener() {
                                @Override
                                public void onLoadingFailed() {
                                }
                                @Override
                                public void onLoadingComplete(Bitmap loadedImage) {
                                }
                                @Override
                                public void onFileLoadingComplete(final File loadedImage) {

                                    // The image loads asynchronously, so the activity may have
                                    // finished by the time the file arrives.
                                    if (activity != null && !activity.isFinishing()) {
                                        // 半秒后在主线程截取界面（界面只能在主线程里画）
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ViewGroup parent = ((ViewGroup) activity.findViewById(android.R.id.content));
                                                    final View decorView = parent.getChildAt(0);
                                                    decorView.setDrawingCacheQuality(524288);
                                                    decorView.setDrawingCacheEnabled(true);
                                                    // The drawing cache stays enabled after a successful
                                                    // blur and is only released when the dialog
                                                    // detaches.
                                                    final Bitmap blur = decorView.getDrawingCache();
                                                    final Bitmap blurBitmap = BlurUtils.blur(activity, blur, 20);
                                                    if (blurBitmap == null) {
                                                        // When blurring fails the cache is released right
                                                        // away and no dialog is shown.
                                                        decorView.setDrawingCacheEnabled(false);
                                                        decorView.destroyDrawingCache();
                                                    } else {
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                showActivityDialog(loadedImage.getAbsolutePath(), blurBitmap);
                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, 500);
                                    }

                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                }

                @Override
                public void onFinished() {
                }
            });

        } else {
            CommonTools.showToast(activity, R.string.useless_network);
        }
    }

    private void showActivityDialog(final String imageUrl, Bitmap blurBitmap) {
        try {
            if (activity != null && !activity.isFinishing()) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                // With inJustDecodeBounds only the size is read into outWidth and outHeight, and
                // no bitmap is allocated.
                BitmapFactory.decodeFile(imageUrl, option);
                int screenWidth = CommonTools.getScreenWidth(activity);
                // Wide images are limited to two thirds of the screen width with the aspect ratio
                // kept. For example, on a 1080 px screen a 900x600 image becomes 720x480; the
                // division only runs when outWidth is above the limit, so it is positive there.
                if (option.outWidth > (screenWidth * 2 / 3)) {//根据屏幕大小进行处理
                    int imgWidth = screenWidth * 2 / 3;
                    int imgHeight = imgWidth * option.outHeight / option.outWidth;
                    getDialog(imageUrl, imgWidth, imgHeight, blurBitmap);
                } else {//否则使用原图大小
                    getDialog(imageUrl, option.outWidth, option.outHeight, blurBitmap);
                }
                dialog.setCanceledOnTouchOutside(false);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The dialog window spans the full width so the blurred background covers the
                // screen.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the dialog field with a new instance each time; the returned value is the same
     * object as that field.
     */
    private BaseDialog getDialog(final String filePath, final int width, final int height, final Bitmap blurBitmap) {
        dialog = new BaseDialog(activity) {
            @Override
            public void onCreateView(ImageView bgView, View lltool) {
                heightScale(1f);
                showAnim(new Swing().interpolator(new BounceInterpolator()));
                dismissAnim(new ZoomOutExit());
                lltool.findViewById(R.id.x).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                RectImageView imgView = (RectImageView) lltool.findViewById(R.id.iv_activity);
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps on the image do nothing when the advertisement has no target URL.
                        if (!CommonTools.isEmpty(acturl)) {
                            Intent tip = new Intent(context, DetailNewsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", acturl);
                            bundle.putString("picurl", Global.UrlApi + imgUrl.substring(1));
                            bundle.putBoolean("isShare", true);
                            bundle.putString("desc", des);
                            bundle.putString("title", title);
                            bundle.putBoolean("isShowTrueTitle", true);
                            tip.putExtras(bundle);
                            context.startActivity(tip);
                            dialog.dismiss();
                        }

                    }
                });
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                imgView.setLayoutParams(params);
                LoadingImgUtil.displayLocalImage(filePath, imgView, new ImageSize(width, height));
                // The blurred screen capture becomes the dialog background behind the centered
                // image.
                bgView.setImageBitmap(blurBitmap);
                realHeight(0.0f);
            }

            @Override
            public void setUiBeforShow() {
            }

            // Turns off the drawing cache enabled in getActivityTipInfo, so the captured bitmap is
            // not kept after the dialog goes away.
            @Override
            public void onDetached() {
                try {
                    ViewGroup parent = ((ViewGroup) activity.findViewById(android.R.id.content));
                    View decorView = parent.getChildAt(0);
                    decorView.setDrawingCacheEnabled(false);
                    decorView.destroyDrawingCache();
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        return dialog;
    }

    private void download(String url) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The APK always goes to the same file name under Global.filePath; a missing directory is
        // created and any earlier file is deleted before queuing.
        File outputFile = new File(Global.filePath, "exue.apk");
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        if (outputFile.exists()) {
            outputFile.delete();
        }
        request.setTitle("e学新版本");
        request.setDestinationUri(Uri.fromFile(outputFile));
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/vnd.android.package-archive");
        // The system shows a notification while the download runs.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        downloadManager.enqueue(request);
    }
}
