/*
 * Records app usage into local cache files and uploads them. init registers a lifecycle callback
 * that counts visible activities. When the count falls to zero, it stamps ENDTIME, takes the
 * traffic delta since the stored baseline and writes a SYSTEMTIME record. When the count rises
 * from zero, it stamps STARTTIME and, if logged in and away long enough, writes and uploads a
 * USERLOGIN record. initLoginInfo sets the login and location fields that path reads. onPagerStart
 * and onPagerPause pair up through pageStartTimes, and exit uploads page records and a final
 * session record.
 */
package lorlerex.com.statistics.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lorlerex.com.statistics.Constants;
import lorlerex.com.statistics.utils.CommonTools;
import lorlerex.com.statistics.utils.FileUtils;
import lorlerex.com.statistics.utils.ListUtils;
import lorlerex.com.statistics.utils.UpLoadUtils;

public class StatisticsManager {
    public static String uid = "";
    /**
     * Activities started minus activities stopped; zero means nothing is visible.
     */
    private static int count = 0;
    public static String startTime = "";
    public static String endTime = "";
    public static List<String> functionNames = new ArrayList<>();

    /**
     * Page id to start time; filled by onPagerStart and removed by reverseInfo, so starting a page
     * twice before pausing it keeps only the later time.
     */
    public static HashMap<String, String> pageStartTimes = new HashMap<>();


    public static void startWriter(Context context, String filename, String log) {
        FileUtils.writeFileCache(context, filename, log);
    }


    public static void startUpLoad(String filepath) {
        UpLoadUtils.startUpload(filepath, "upload");
    }

    /**
     * Uploads every file under the directory path, unlike startUpLoad, which takes a single file.
     */
    public static void startUpLoadAll(String filepath) {
        UpLoadUtils.uploadAllFiles(filepath, "upload");
    }


    public static void startWriteAndUpload(Context context, String filename, String log) {
        FileUtils.writeAndUpload(context, filename, log);
    }

    public static void init(final Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // count tracks started-minus-stopped activities, so zero here means the app is
                // coming to the foreground from nothing visible, also when a stopped activity is
                // started again.
                if (count == 0) {
                    //有界面启动
                    Constants.STARTTIME = CommonTools.getCurrentTime();//获取开始时间
                    if (Constants.loginSuccess) {
                        //判断用户是否已经登陆
                        long diffTime = CommonTools.compareDate(Constants.STARTTIME, Constants.ENDTIME);
                        // The argument order is the reverse of the stop path, so diffTime is how
                        // long the app stayed in the background; only a gap above 10, as
                        // compareDate measures it, logs a new login, so quick switches away and
                        // back record nothing.
                        if (diffTime > 10) {
                            //登陆后退回到后台默认登出
                            String result = CommonTools.showLoginInfo(application, Constants.currentProvince, Constants.currentCity, Constants.currentDistrict, Constants.currentStreet, Constants.longitude, Constants.latitude);
                            // Uses the location cached by initLoginInfo and uploads immediately,
                            // whereas the stop path only writes.
                            startWriteAndUpload(application, "USERLOGIN", result);
                        }
                    }
                }
                // The increment comes after the zero test so the test sees the state before this
                // activity appeared.
                count++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The decrement comes before the test, so zero means this was the last visible
                // activity.
                count--;
                if (count == 0) {

                    Constants.ENDTIME = CommonTools.getCurrentTime();//退到后台
                    //输出流量和时间
                    long rxSize = CommonTools.getRxTrafficCount();
                    long txSize = CommonTools.getTxTrafficCount();
                    // Example: baseline 1000 and counter 1500 give 500 for this session; the
                    // baseline starts at 0, so the first session reports the whole counter.
                    long checkTxSize = txSize - Constants.trafficTxSize;//真实流量
                    long checkRxSize = rxSize - Constants.trafficRxSize;//真实流量
                    // ENDTIME minus STARTTIME here gives the foreground duration.
                    long diffTime = CommonTools.compareDate(Constants.ENDTIME, Constants.STARTTIME);
                    String systemInfo = CommonTools.getSystemTime(application, Constants.STARTTIME,
                            Constants.ENDTIME, diffTime, checkRxSize, checkTxSize
                    );
                    // Only written here; it reaches the server through a later upload in
                    // initLoginInfo or exit.
                    startWriter(application, "SYSTEMTIME", systemInfo);
                    // Moving the baseline makes the next session's delta start from this reading.
                    Constants.trafficRxSize = rxSize;
                    Constants.trafficTxSize = txSize;

                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


    // 初始化登陆信息
    public static void initLoginInfo(Context context, String appkey, String uId, String ProvinceName, String CityName, String DistrictName, String StreetName, Double longitude, Double latitude) {
        try {
            Constants.appkey = appkey;
            Constants.uid = uId;
            // The flag is set before the record is built, so background returns log logins even if
            // a later step throws.
            Constants.loginSuccess = true;
            Constants.currentProvince = ProvinceName;
            Constants.currentCity = CityName;
            Constants.currentDistrict = DistrictName;
            Constants.longitude = longitude;
            Constants.latitude = latitude;
            String result = CommonTools.showLoginInfo(context, ProvinceName, CityName, DistrictName, StreetName, longitude, latitude);
            // Writing and the bulk upload happen only for a non-empty login record.
            if (result != null && !result.equals("")) {

                startWriter(context, "USERLOGIN", result);
                // Uploads the whole cache directory, so pending SYSTEMTIME and USERPAGE records go
                // too.
                startUpLoadAll(FileUtils.getCacheFile(context).getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void onPagerStart(String page) {
        startTime = CommonTools.getCurrentTime();
        pageStartTimes.put(page, startTime);
    }

    // 记录格式: 用户账号,页面id,功能列表,开始时间,结束时间
    public static void onPagerPause(Context context, String page, List<String> functionlist) {
        try {
            endTime = CommonTools.getCurrentTime();
            String userId = "";
            // Falls back to appkey when no uid is set; if both are empty nothing is written, but
            // the page is still reset below.
            if (!TextUtils.isEmpty(Constants.uid)) {
                userId = Constants.uid;
            } else {
                userId = Constants.appkey;
            }
            if (!userId.equals("")) {
                // This local shadows the startTime field and is read from the per-page map.
                String startTime = pageStartTimes.get(page);
                // A pause with no matching onPagerStart writes nothing.
                if (!TextUtils.isEmpty(startTime)) {
                    // Example: uid "u1" and page "home" give "u1,home," followed by the ListUtils
                    // text of functionlist, then the start and end times.
                    String pageTime = userId + "," + page + "," + ListUtils.getListContent(functionlist) + "," + startTime + "," + endTime;
                    StatisticsManager.startWriter(context, "USERPAGE", pageTime);
                }
            }
            // Runs whether or not a record was written, so the next pause of this page needs a
            // fresh start.
            reverseInfo(page);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 重置page页面的开始时间并清空功能列表
    public static void reverseInfo(String page) {
        try {
            pageStartTimes.remove(page);
            if (functionNames != null) {
                functionNames.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void exit(Context context) {
        try {
            File file = FileUtils.getCacheFile(context);
            String filepath = file.getAbsolutePath();

            // Only the page record file is uploaded here; the session record goes up through
            // startWriteAndUpload below.
            String SYSTEMTIME = filepath + File.separator + "USERPAGE.txt";
            startUpLoad(SYSTEMTIME);

            // Repeats the background-stop accounting but uploads at once, and moves the baselines
            // so a later stop does not count the same traffic twice.
            Constants.ENDTIME = CommonTools.getCurrentTime();
            //输出流量和时间
            long rxSize = CommonTools.getRxTrafficCount();
            long txSize = CommonTools.getTxTrafficCount();
            long checkTxSize = txSize - Constants.trafficTxSize;//真实流量
            long checkRxSize = rxSize - Constants.trafficRxSize;//真实流量
            long diffTime = CommonTools.compareDate(Constants.ENDTIME, Constants.STARTTIME);
            String systemInfo = CommonTools.getSystemTime(context, Constants.STARTTIME,
                    Constants.ENDTIME, diffTime, checkRxSize, checkTxSize
            );
            startWriteAndUpload(context, "SYSTEMTIME", systemInfo);
            Constants.trafficRxSize = rxSize;
            Constants.trafficTxSize = txSize;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
