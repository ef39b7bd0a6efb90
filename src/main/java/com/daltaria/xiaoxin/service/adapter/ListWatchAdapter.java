/*
 * Binds a list of Watch records to rows that show the name, description, download count and logo.
 * Each row has one button. If the matching app is installed, the button launches it with the
 * user's stored credentials. Otherwise it asks for confirmation, opens the apk link and reports
 * the download to the server. Install state is read from PackageManager when a row is bound and
 * again when the button is tapped, so the label and the action can differ if the install changed
 * in between. Tapping the row itself opens a detail screen, and an optional listener hears about
 * either tap.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.Watch;
import com.daltaria.xiaoxin.service.main.MoreDetailActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RectImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class ListWatchAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<Watch> data;
    private OnItemClickListener listener;
    int flag = 0;
    /**
     * Gate for row taps. It stays false with the three-argument constructor, so rows open nothing
     * until setCanOpen(true). Each row tap that opens the detail screen clears it again.
     */
    private boolean canOpen;

    /**
     * Leaves canOpen at its default false, so the detail screen stays closed until
     * setCanOpen(true) is called.
     */
    public ListWatchAdapter(Context ctx, ArrayList<Watch> data, int flag) {
        mContext = ctx;
        this.data = data;
        this.flag = flag;
    }

    public ListWatchAdapter(Context ctx, ArrayList<Watch> data, int flag, boolean canOpen) {
        mContext = ctx;
        this.data = data;
        this.flag = flag;
        this.canOpen = canOpen;
    }

    public void setCanOpen(boolean canOpen) {
        this.canOpen = canOpen;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Watch watch = data.get(position);
        final ViewHolder holder;
        // Views are inflated and looked up only for a fresh row. A recycled row returns its cached
        // ViewHolder from the tag. Every field and listener below is set again on each call,
        // because a recycled row still carries the previous item's content.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_watch_item,parent, false);
            holder = new ViewHolder();
            holder.iv_icon = (RectImageView) convertView.findViewById(R.id.iv_icon);
            holder.item_watch = (RelativeLayout) convertView.findViewById(R.id.item_watch);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.down_watch = (Button) convertView.findViewById(R.id.down_watch);
            holder.room_ratingbar = (RatingBar) convertView.findViewById(R.id.room_ratingbar);
            holder.line = (ImageView) convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_title.setText(watch.watchName);
        holder.tv_content.setText(watch.watchContent);
        holder.num.setText("下载："+watch.downloadNum+"次");
        // The placeholder must be set explicitly for an empty logo path. Otherwise a recycled row
        // would keep showing the previous item's image. Non-empty paths are appended to
        // Global.baseURL and loaded at a 100x100 request size.
        if (CommonTools.isEmpty(watch.logoPic)) {
            holder.iv_icon.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.displayImageWithImageSize(Global.baseURL+watch.logoPic, holder.iv_icon,new ImageSize(100,100),null, false);
        }

        // The label and background reflect install state only as of this bind. The click handler
        // checks again rather than trusting the label.
        if(isPkgInstalled(mContext ,watch.packageName)){
            holder.down_watch.setText("打开");
            holder.down_watch.setBackgroundResource(R.drawable.mall_background_add_sharpe);
        }else{
            holder.down_watch.setText("下载");
            holder.down_watch.setBackgroundResource(R.drawable.mall_background_sure_sharpe);
        }
        holder.down_watch.setOnClickListener(new View.OnClickListener() {
            @Override
           public void onClick(View v) {
                // Installed apps are launched through start with the phone number and password
                // from UserPreference. Anything else goes through the install prompt.
                if(isPkgInstalled(mContext ,watch.packageName)){
                    start(watch.packageName,  UserPreference.getInstance(mContext).getPhoneNo(), UserPreference.getInstance(mContext).getPassword());
                }else{
                    String message;
                    // The prompt text is picked by package name, and any package not listed gets
                    // the generic install question.
                    switch (watch.packageName) {
                        case "com.daltaria.emorewatching":
                            message = "你确定要安装e多看吗?";
                            break;
                        case "com.juzi.dezhieducation":
                            message = "你确定要安装e学课堂吗?";
                            break;
                        case "com.daltaria.exueshi":
                            message = "你确定要安装e学视吗?";
                            break;
                        default:
                            message = "你确定要安装手表软件吗?";
                            break;
                    }
                    CustomAlertDialog.getInstance().createAlertDialog(mContext, message, "取消", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomAlertDialog.getInstance().cancelAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The download is reported only after startActivity returns. If no
                            // activity can handle the apk URL and an exception is thrown, the
                            // dialog is simply closed and nothing is sent to the server.
                            try {
                                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(watch.apkUrl));
                                mContext.startActivity(it);
                                CustomAlertDialog.getInstance().cancelAlertDialog();
                                getApkDownload(watch);
                            } catch (Exception e) {
                                CustomAlertDialog.getInstance().cancelAlertDialog();
                            }
                        }
                    }).show();
                }
                // This runs on every button tap, in both branches. In the install branch it fires
                // right after the dialog is shown, before the user answers.
                if(listener !=null){
                    listener.onClick();
                }
            }
        });
        holder.item_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-shot guard: once cleared, further row taps do nothing until the owner
                // calls setCanOpen(true) again.
                if(canOpen) {
                    canOpen = false;
                    Intent intent = new Intent(mContext, MoreDetailActivity.class);
                    Bundle bundle = new Bundle();
                    if (data != null) {
                        // The Watch is taken by the position captured when this row was bound, and
                        // passed under the "data" key.
                        bundle.putSerializable("data", (Serializable) data.get(position));
                    } else {
                        CommonTools.showToast(mContext,"系统错误");
                    }
                    // The "open" marker depends on the button's current text, so it follows the
                    // install state seen at the last bind or label change, not a fresh package
                    // lookup.
                    if(holder.down_watch.getText().equals("打开")){
                        bundle.putCharSequence("open","open");
                    }
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                    if(listener !=null){
                        listener.onClick();
                    }
                }
            }
        });
        return convertView;
    }
    //是否安装应用
    private boolean isPkgInstalled(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }
    /**
     * Runs only when a network is available, and does nothing at all when offline. It posts to the
     * apkDownload endpoint with the watchId appended and sends the stored Uid and AccessToken as
     * parameters. Only a failure is visible to the user, as a toast. Success and completion are
     * ignored.
     */
    public void getApkDownload(Watch watchList){
        if(NetworkUtils.isNetworkAvailable(mContext)) {
            String url = Global.UrlApi + "/api/v2/apkDownload/" + watchList.watchId;
            String uid = UserPreference.getInstance(mContext).getUid();
            String token = UserPreference.getInstance(mContext).getToken();
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Uid", uid);
            map.put("AccessToken", token);
            NetConnectTools.getInstance().postData(url, map, null, null, new NetConnectTools.CallBackListen() {

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(mContext,R.string.download_eoor);
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                }
            });
        }
    }

    /**
     * getLaunchIntentForPackage serves only as a check that the package is installed and
     * launchable; the intent it returns is not used. The code builds its own MAIN/LAUNCHER intent
     * and aims it at a specific activity for each known package. Each target receives its own set
     * of extra keys for the account, and several also receive the Uid and token.
     */
    private void start(String packageName, String username, String password) {
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            Intent theThird = new Intent("android.intent.action.MAIN", null);
            // NEW_TASK lets the activity start even when mContext is not an Activity. CLEAR_TASK
            // makes the target start in a fresh task rather than on top of any existing one.
            theThird.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            theThird.addCategory("android.intent.category.LAUNCHER");
            switch (packageName) {
                case "com.daltaria.emorewatching":
                    ComponentName two = new ComponentName(packageName, "com.jwkj.activity.LogoActivity");
                    theThird.setComponent(two);
                    theThird.putExtra("phoneNo", username);
                    mContext.startActivity(theThird);
                    break;
                case "com.juzi.dezhieducation":
                    ComponentName four = new ComponentName(packageName, "com.juzi.dezhieducation.main.SplashActivity");
                    theThird.setComponent(four);
                    theThird.putExtra("Uid", UserPreference.getInstance(mContext).getUid());
                    theThird.putExtra("AccessToken", UserPreference.getInstance(mContext).getToken());
                    theThird.putExtra("account", username);
                    mContext.startActivity(theThird);
                    break;
                case "szhkst.mws.mainfun":
                    ComponentName five = new ComponentName(packageName, "rydw.appfunc.mainfun.o_mainfun_act");
                    theThird.setComponent(five);
                    theThird.putExtra("apptype", "JZXiaoXin");
                    theThird.putExtra("username", username);
                    // This target gets a fixed literal as its password extra, not the password
                    // argument.
                    theThird.putExtra("pwd", "111111");
                    mContext.startActivity(theThird);
                    break;

                case "com.juzi.firstwatch":
                    ComponentName first = new ComponentName(packageName, "com.juzi.firstwatch.MainActivity");
                    theThird.setComponent(first);
                    theThird.putExtra("username", username);
                    theThird.putExtra("password", password);
                    theThird.putExtra("uid", UserPreference.getInstance(mContext).getUid());
                    mContext.startActivity(theThird);
                    break;
                case "com.juzi.secondwatch":
                    ComponentName second = new ComponentName(packageName, "com.enqualcomm.includedemo.LoginActivity");
                    theThird.setComponent(second);
                    theThird.putExtra("username", username);
                    theThird.putExtra("password", password);
                    theThird.putExtra("uid", UserPreference.getInstance(mContext).getUid());
                    mContext.startActivity(theThird);
                    break;
                case "com.juzi.thirdwatch":
                    ComponentName third = new ComponentName(packageName, "com.watchphone.www.LoginActivity");
                    theThird.setComponent(third);
                    theThird.putExtra("username", username);
                    theThird.putExtra("password", password);
                    theThird.putExtra("uid", UserPreference.getInstance(mContext).getUid());
                    mContext.startActivity(theThird);
                    break;
                // This package is reached through its custom action with the default category,
                // resolved by intent filter rather than by an explicit component. The same task
                // flags are applied, and fixed literal values are sent as appid and secret.
                case "com.watchphonel25.www":
                    Intent five1 = new Intent("com.watchphonel25.www.jumplogin");
                    five1.addCategory(Intent.CATEGORY_DEFAULT);
                    five1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    five1.putExtra("phone", username);
                    five1.putExtra("appid", "111");
                    five1.putExtra("secret", "111");
                    mContext.startActivity(five1);
                    break;
                case "com.daltaria.exueshi":
                    ComponentName exuesh = new ComponentName(packageName, "com.daltaria.exueshi.main.MainActivity");
                    theThird.setComponent(exuesh);
                    theThird.putExtra("phoneNo", username);
                    mContext.startActivity(theThird);
                    break;
                // Any installed package without a case here gets a toast instead of being
                // launched.
                default:
                    CommonTools.showToast(mContext, "请更新e学最新版本");
                    break;
            }
        } else {
            // A null launch intent means the package is missing or has no launcher activity.
            CommonTools.showToast(mContext, "你暂时没有安装此软件");
        }
    }

    /**
     * Only one listener is kept, and each call replaces the previous one. Passing null stops
     * notifications, since both handlers check for null.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
    public interface OnItemClickListener{
        void onClick();
    }

    /**
     * Holds the child views found once per inflated row, so later getView calls skip findViewById.
     */
    static class ViewHolder {
        Button down_watch;
        RectImageView iv_icon;
        RatingBar room_ratingbar;
        TextView num;
        ImageView line;
        RelativeLayout item_watch;
        TextView tv_title ;
        TextView tv_content;
        TextView tv_time;
    }
}
