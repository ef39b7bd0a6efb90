// Stand-in for me.iwf.photopicker.utils.ImagePreference (the app's modified PhotoPicker): named lists
// of picture paths kept in SharedPreferences, filled by the picker ("drr": the picked pictures,
// "uploadDir": the files to upload, "cacheDir": the picker's own compressed copies), and the
// picture limit of the last pick.
package me.iwf.photopicker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class ImagePreference {

    private static final String LIST_PREFIX = "list_";
    private static final String PHOTO_COUNT = "photoCount";

    private final SharedPreferences mPrefs;

    private ImagePreference(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("ImagePreference", Context.MODE_PRIVATE);
    }

    public static ImagePreference getInstance(Context context) {
        return new ImagePreference(context);
    }

    /** The list under key; empty when there is none. */
    public ArrayList<String> getImagesList(String key) {
        ArrayList<String> list = new ArrayList<>();
        String json = mPrefs.getString(LIST_PREFIX + key, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public void saveImagesList(String key, List<String> list) {
        mPrefs.edit().putString(LIST_PREFIX + key, new JSONArray(list).toString()).commit();
    }

    public void clearImagesList(String key) {
        mPrefs.edit().remove(LIST_PREFIX + key).commit();
    }

    public void clearAllImagesList() {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : mPrefs.getAll().keySet()) {
            if (key.startsWith(LIST_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    public void removeOnePath(String key, int position) {
        ArrayList<String> list = getImagesList(key);
        if (position >= 0 && position < list.size()) {
            list.remove(position);
            saveImagesList(key, list);
        }
    }

    public int getPhotoCount() {
        return mPrefs.getInt(PHOTO_COUNT, 9);
    }

    public void setPhotoCount(int count) {
        mPrefs.edit().putInt(PHOTO_COUNT, count).commit();
    }
}
