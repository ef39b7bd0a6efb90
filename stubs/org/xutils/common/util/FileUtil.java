// Stand-in for org.xutils.common.util.FileUtil of the xUtils library as the app used it: the
// published xutils 3.5.1 (on the classpath) lacks GetFiles, which the app's voice players call.
// This class takes the jar's place (it is compiled into target/classes over the unpacked jar), so
// it keeps the jar's other members, which xutils itself calls, with the same plain behaviour.
package org.xutils.common.util;

import android.os.Environment;
import android.os.StatFs;

import org.xutils.x;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * The path of the file when it is there and not empty (a clip downloaded before), else "".
     */
    public static String GetFiles(String path) {
        if (path == null || path.length() == 0) {
            return "";
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : "";
    }

    /** A cache folder of this name: on the external card when there is one, else the app's own. */
    public static File getCacheDir(String dirName) {
        File root = null;
        if (existsSdcard()) {
            root = x.app().getExternalCacheDir();
        }
        if (root == null) {
            root = x.app().getCacheDir();
        }
        File dir = new File(root, dirName);
        if (dir.exists() || dir.mkdirs()) {
            return dir;
        }
        return null;
    }

    /** Whether the card has more than 10 MB free. */
    public static boolean isDiskAvailable() {
        return getDiskAvailableSize() > 10 * 1024 * 1024;
    }

    /** Free bytes on the external card, 0 without one. */
    public static long getDiskAvailableSize() {
        if (!existsSdcard()) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static Boolean existsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The size of a file, or of everything in a folder. */
    public static long getFileOrDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileOrDirSize(child);
            }
        }
        return size;
    }

    /** Copies a file; false when the source is missing or the copy failed. */
    public static boolean copy(String fromPath, String toPath) {
        File from = new File(fromPath);
        if (!from.isFile()) {
            return false;
        }
        File to = new File(toPath);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
            return false;
        }
    }
}
