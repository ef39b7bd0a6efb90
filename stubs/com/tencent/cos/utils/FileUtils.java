// Stand-in for the object-storage SDK's FileUtils (COS v4; the SDK can't be had here).
package com.tencent.cos.utils;

public class FileUtils {
    /** The last part of a path: "/a/b/c.mp4" gives "c.mp4". */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }
}
