// Stand-in for me.iwf.photopicker.PhotoPicker (the app's modified PhotoPicker): builds the options
// and starts PhotoPickerActivity for a result under REQUEST_CODE (233).
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import me.iwf.photopicker.utils.ImagePreference;

public class PhotoPicker {

    public static final int REQUEST_CODE = 233;
    /** The picked paths: handed to the picker (by a test) and returned in its result. */
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";
    static final String EXTRA_ORIGINAL_PHOTOS = "ORIGINAL_PHOTOS";
    static final String EXTRA_WHERE_FROM = "WHERE_FROM";
    static final String EXTRA_NEED_COMPRESS = "NEED_COMPRESS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Bundle mOptions = new Bundle();

        /** Also keeps the limit in ImagePreference (getPhotoCount). */
        public PhotoPickerBuilder setPhotoCount(int photoCount, Context context) {
            mOptions.putInt(EXTRA_MAX_COUNT, photoCount);
            ImagePreference.getInstance(context).setPhotoCount(photoCount);
            return this;
        }

        public PhotoPickerBuilder setWhereFrom(String whereFrom) {
            mOptions.putString(EXTRA_WHERE_FROM, whereFrom);
            return this;
        }

        public PhotoPickerBuilder setNeedCompress(boolean needCompress) {
            mOptions.putBoolean(EXTRA_NEED_COMPRESS, needCompress);
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            mOptions.putBoolean(EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            mOptions.putBoolean(EXTRA_SHOW_GIF, showGif);
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            mOptions.putBoolean(EXTRA_PREVIEW_ENABLED, previewEnabled);
            return this;
        }

        public PhotoPickerBuilder setSelected(ArrayList<String> imagesUri) {
            mOptions.putStringArrayList(EXTRA_ORIGINAL_PHOTOS, imagesUri);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtras(mOptions);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
