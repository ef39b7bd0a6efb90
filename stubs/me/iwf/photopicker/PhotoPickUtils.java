// Stand-in for me.iwf.photopicker.PhotoPickUtils (the app's modified PhotoPicker): opens the picker
// with the pictures already picked and a limit.
package me.iwf.photopicker;

import android.app.Activity;

import java.util.ArrayList;

public class PhotoPickUtils {

    public static void startPickWithCount(Activity activity, ArrayList<String> selected, int count) {
        PhotoPicker.builder()
                .setPhotoCount(count, activity)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .setSelected(selected)
                .start(activity);
    }
}
