// Stand-in for me.iwf.photopicker.utils.CommonUtils (the app's modified PhotoPicker): asks for the
// permissions not yet held.
package me.iwf.photopicker.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

    /**
     * False when every permission is already held; otherwise asks for the missing ones (through the
     * fragment when given, else the activity) under requestCode and returns true.
     */
    public static boolean checkPermission(Activity activity, Fragment fragment, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        String[] ask = missing.toArray(new String[0]);
        if (fragment != null) {
            fragment.requestPermissions(ask, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, ask, requestCode);
        }
        return true;
    }
}
