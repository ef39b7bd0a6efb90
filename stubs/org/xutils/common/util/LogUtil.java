// Stand-in for one class of xutils 3.5.1 (org.xutils:xutils, which the build uses for real): the app
// calls LogUtil.d/e(String, boolean), which the published 3.5.1 lacks, so this class replaces the
// library's LogUtil (the build leaves the library's copy out) with its methods and those two.
package org.xutils.common.util;

import android.util.Log;

public class LogUtil {

    public static String customTagPrefix = "x_log";

    /**
     * Unlike xUtils, this logs regardless of x.isDebug() and tags with the class name alone,
     * without method and line.
     */
    private static String tag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String name = caller.getClassName();
        name = name.substring(name.lastIndexOf('.') + 1);
        return customTagPrefix == null || customTagPrefix.isEmpty() ? name : customTagPrefix + ":" + name;
    }

    public static void d(String content) { Log.d(tag(), content); }

    public static void d(String content, Throwable tr) { Log.d(tag(), content, tr); }

    /** The app's form: the flag says whether the line is logged at all. */
    public static void d(String content, boolean show) { if (show) Log.d(tag(), content); }

    public static void e(String content) { Log.e(tag(), content); }

    public static void e(String content, Throwable tr) { Log.e(tag(), content, tr); }

    public static void e(String content, boolean show) { if (show) Log.e(tag(), content); }

    public static void i(String content) { Log.i(tag(), content); }

    public static void i(String content, Throwable tr) { Log.i(tag(), content, tr); }

    public static void v(String content) { Log.v(tag(), content); }

    public static void v(String content, Throwable tr) { Log.v(tag(), content, tr); }

    public static void w(String content) { Log.w(tag(), content); }

    public static void w(String content, Throwable tr) { Log.w(tag(), content, tr); }

    public static void w(Throwable tr) { Log.w(tag(), tr); }

    public static void wtf(String content) { Log.wtf(tag(), content); }

    public static void wtf(String content, Throwable tr) { Log.wtf(tag(), content, tr); }

    public static void wtf(Throwable tr) { Log.wtf(tag(), tr); }
}
