package com.daltaria.xiaoxin.exiaoxin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;

import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.UserPreference;

import java.util.ArrayList;
import java.util.List;

import lorlerex.com.statistics.manager.StatisticsManager;

/**
 * 所有界面的基类
 * <p>
 * 子类在 onCreate 里 setContentView 之后依次调用 findViewById() 和 initView()。
 * uid、token 在 onCreate 时从 UserPreference 读出，请求时作为 Uid、AccessToken 头发送。
 */
public abstract class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";

    /**
     * 当前用户ID
     */
    public String uid = "";
    /**
     * 当前用户的令牌
     */
    public String token = "";
    /**
     * 防止连点重复打开界面：打开前置 false，回到本界面（onResume）时恢复为 true
     */
    public boolean canOpen = true;
    /**
     * 右滑返回：为 true 时从左向右滑动关闭本界面。界面中有横向滑动的控件时由子类关闭
     */
    public boolean canMove = true;
    /**
     * 本界面里用过的功能，暂停时随页面统计一起记录
     */
    public List<String> functionNames = new ArrayList<String>();
    public Handler mHandler;

    private float downX;
    private float downY;

    /**
     * 查找控件
     */
    protected abstract void findViewById();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    private BroadcastReceiver actionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = UserPreference.getInstance(this).getUid();
        token = UserPreference.getInstance(this).getToken();
        registerBroadcastActions();
    }

    @Override
    protected void onDestroy() {
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 本界面要接收的广播（action）。收到时调用 dealWithBroadcastAction；在 onCreate 时注册，onDestroy 时注销
     */
    public ArrayList<String> setBroadcastAction() {
        return null;
    }

    /**
     * 收到 setBroadcastAction 里的广播
     */
    public void dealWithBroadcastAction(String action) {
    }

    private void registerBroadcastActions() {
        ArrayList<String> actions = setBroadcastAction();
        if (actions == null || actions.isEmpty()) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    dealWithBroadcastAction(intent.getAction());
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    /**
     * 申请权限：都已具备时直接 permissionSuccess，否则向用户申请，结果交给 permissionSuccess 或 permissionFail
     */
    public void requestPermission(String[] permissions, int requestCode) {
        ArrayList<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            permissionSuccess(requestCode);
        } else {
            requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            permissionSuccess(requestCode);
        } else {
            permissionFail(requestCode);
        }
    }

    /**
     * requestPermission 申请的权限都已获得
     */
    public void permissionSuccess(int requestCode) {
    }

    /**
     * requestPermission 申请的权限被拒绝
     */
    public void permissionFail(int requestCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        canOpen = true;
        if (Global.CANSTATISTIC) {
            StatisticsManager.onPagerStart(getClass().getSimpleName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Global.CANSTATISTIC) {
            StatisticsManager.onPagerPause(getApplicationContext(), getClass().getSimpleName(), functionNames);
            functionNames.clear();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (canMove) {
                    float dx = ev.getRawX() - downX;
                    float dy = Math.abs(ev.getRawY() - downY);
                    // 从左向右滑过屏幕宽度的三分之一，且基本水平
                    if (dx > CommonTools.getScreenWidth(this) / 3f && dy < dx / 2) {
                        boolean handled = super.dispatchTouchEvent(ev);
                        onBackPressed();
                        return handled;
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setSwipeBackEnabled(boolean enabled) {
        canMove = enabled;
    }

    public void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    public void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    public void showToast(String msg) {
        CommonTools.showToast(this, msg);
    }

    public void showLog(String msg) {
        Log.i(TAG, getClass().getSimpleName() + ": " + msg);
    }

    /**
     * 在主线程处理消息的 Handler。activity 为创建它的界面，处理前先判断界面是否已关闭
     */
    public static class MyHandler extends Handler {
        public Activity activity;

        public MyHandler(Activity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }
    }

    /**
     * 后台线程。activity 为启动它的界面，run 里先判断界面是否已关闭
     */
    public static class MyThread extends Thread {
        public Activity activity;

        public MyThread(Activity activity) {
            this.activity = activity;
        }
    }

    /**
     * 交给线程池执行的任务。activity 为提交它的界面
     */
    public static class MyRunable implements Runnable {
        public Activity activity;

        public MyRunable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
        }
    }
}
