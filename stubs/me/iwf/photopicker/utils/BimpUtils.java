// Stand-in for me.iwf.photopicker.utils.BimpUtils (the app's modified PhotoPicker): removes the
// picker's compressed copies.
package me.iwf.photopicker.utils;

import android.content.Context;

import java.io.File;

public class BimpUtils {

    /** The folder the picker keeps its compressed copies in. */
    public static File cacheFolder(Context context) {
        return new File(context.getCacheDir(), "photopicker");
    }

    public static void deleteFile(Context context) {
        File[] files = cacheFolder(context).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
