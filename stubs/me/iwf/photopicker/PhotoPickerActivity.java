// Stand-in for the picker screen of the app's modified PhotoPicker (me.iwf.photopicker). Picking
// from the gallery is the device's part: the picked file paths are handed in (by a test) as the
// string-list extra PhotoPicker.KEY_SELECTED_PHOTOS of the starting Intent. The picker keeps at most
// MAX_COUNT of them and does its own part: ImagePreference "drr" = the picked paths, "uploadDir" =
// the files to upload (compressed copies in the picker's cache folder, or the originals when
// setNeedCompress(false) or setWhereFrom("CHOOSEIMAGENOTUSECACHE")), "cacheDir" = the copies made.
// It then returns RESULT_OK with the paths under KEY_SELECTED_PHOTOS. Nothing handed in: canceled.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.iwf.photopicker.utils.BimpUtils;
import me.iwf.photopicker.utils.ImagePreference;

public class PhotoPickerActivity extends Activity {

    private static final int MAX_SIDE = 1280;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<String> handed = intent.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
        if (handed == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int max = intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        ArrayList<String> picked = new ArrayList<>(handed.subList(0, Math.min(max, handed.size())));
        boolean compress = intent.getBooleanExtra(PhotoPicker.EXTRA_NEED_COMPRESS, true)
                && !"CHOOSEIMAGENOTUSECACHE".equals(intent.getStringExtra(PhotoPicker.EXTRA_WHERE_FROM));

        ArrayList<String> upload = new ArrayList<>();
        ArrayList<String> copies = new ArrayList<>();
        for (int i = 0; i < picked.size(); i++) {
            String copy = compress ? compressedCopy(picked.get(i), i) : null;
            if (copy != null) {
                copies.add(copy);
                upload.add(copy);
            } else {
                upload.add(picked.get(i));
            }
        }
        ImagePreference preference = ImagePreference.getInstance(this);
        preference.saveImagesList("drr", picked);
        preference.saveImagesList("uploadDir", upload);
        preference.saveImagesList("cacheDir", copies);

        Intent data = new Intent();
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, picked);
        setResult(RESULT_OK, data);
        finish();
    }

    /** A JPEG of the picture at most MAX_SIDE pixels a side, or null when it cannot be read. */
    private String compressedCopy(String path, int index) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        File folder = BimpUtils.cacheFolder(this);
        folder.mkdirs();
        File out = new File(folder, "pick_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (Exception e) {
            return null;
        }
        return out.getAbsolutePath();
    }
}
