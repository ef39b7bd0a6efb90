package com.daltaria.xiaoxin.myself.mall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.util.UserPreference;

import java.util.ArrayList;
import java.util.List;

import lorlerex.com.statistics.manager.StatisticsManager;

/**
 * 懒加载的Fragment基类, the fragments' counterpart of BaseActivity.
 * <p>
 * A page of a ViewPager is told through setUserVisibleHint when it becomes the shown page;
 * isVisible follows that, and lazyLoad() is called each time the page is shown. Subclasses load
 * their data in lazyLoad() once their views exist (their own isPrepared flag) and only once
 * (mHasLoadedOnce); they call lazyLoad() themselves at the end of onCreateView, for a page that is
 * shown before its view is made. stateUpdate() is called by the tab strip
 * (ConsumingPagerSlidingTabStrip) when the user switches to this page, to bring the page's state
 * up to date (e.g. close a refresh that was left open).
 * <p>
 * As in BaseActivity: uid and token are read from UserPreference in onCreate, canOpen guards
 * against opening a screen twice (set false before opening, true again in onResume), and the page
 * is counted for statistics (TAG, with the functions used, functionName) while it is shown; a
 * fragment that is shown and hidden sets hideflag while hidden, and does its own counting then.
 */
public abstract class LazyLoadBaseFragment extends Fragment {
    /**
     * The runtime class name, so each subclass is counted under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    /** Whether this page is the one shown. */
    protected boolean isVisible;
    /** Set by a fragment while it is hidden (onHiddenChanged); the hidden page is not counted. */
    protected boolean hideflag = false;

    public String uid = "";
    public String token = "";
    public boolean canOpen = true;
    /** The functions used on this page, recorded with the page when it is left. */
    public List<String> functionName = new ArrayList<String>();
    public Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = UserPreference.getInstance(getActivity()).getUid();
        token = UserPreference.getInstance(getActivity()).getToken();
        // Registered in onCreate, so broadcasts arrive for as long as the fragment exists, not
        // only while it is shown; onDestroy unregisters it.
        registerBroadcastActions();
    }

    private BroadcastReceiver actionReceiver;

    @Override
    public void onDestroy() {
        // actionReceiver stays null when no actions were listed, so there is nothing to
        // unregister.
        if (actionReceiver != null) {
            getActivity().unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 本页面要接收的广播（action），as in BaseActivity. 收到时调用 dealWithBroadcastAction(action, intent)；
     * 在 onCreate 时注册，onDestroy 时注销
     */
    public ArrayList<String> setBroadcastAction() {
        return null;
    }

    /**
     * 收到 setBroadcastAction 里的广播
     */
    public void dealWithBroadcastAction(String action, Intent intent) {
    }

    private void registerBroadcastActions() {
        ArrayList<String> actions = setBroadcastAction();
        // With no actions no receiver is created, which keeps actionReceiver null for onDestroy.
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
                // An intent without an action is dropped.
                if (intent.getAction() != null) {
                    dealWithBroadcastAction(intent.getAction(), intent);
                }
            }
        };
        // RECEIVER_NOT_EXPORTED exists from API 33. With it only broadcasts from this app are
        // delivered; older versions use the plain call.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(actionReceiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so a screen that was blocked while opening can be opened again
        // after coming back.
        canOpen = true;
        // Start and pause both skip while hideflag is set, so the two calls stay paired.
        if (Global.CANSTATISTIC && !hideflag) {
            StatisticsManager.onPagerStart(TAG);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Global.CANSTATISTIC && !hideflag) {
            StatisticsManager.onPagerPause(getActivity().getApplicationContext(), TAG, functionName);
            // Cleared after each report, so the next visit records only its own functions.
            functionName.clear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, while no views exist, which is why subclasses
        // check isPrepared in lazyLoad. It also runs on every show, so they guard against loading
        // twice.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {
    }

    /**
     * 延迟加载: loads the page's data when it is shown; see the class comment.
     */
    protected abstract void lazyLoad();

    /**
     * 刷新状态: called when the user switches to this page.
     */
    public abstract void stateUpdate();

    public void showLog(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Handler on the main thread for results that come back from other threads. activity is the
     * hosting activity; the handler checks it is not finishing before touching views.
     */
    public static class MyHandler extends Handler {
        public Activity activity;

        public MyHandler(Activity activity) {
            // Bound to the main looper, so messages are handled on the UI thread whichever thread
            // creates the handler.
            super(Looper.getMainLooper());
            this.activity = activity;
        }
    }

    /**
     * Background thread; activity is the hosting activity, which run() checks is not finishing.
     */
    public static class MyThread extends Thread {
        public Activity activity;

        public MyThread(Activity activity) {
            this.activity = activity;
        }
    }
}
