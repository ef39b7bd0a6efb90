/*
 * Banner image loader that passes the path's string form to LoadingImgUtil.displayLoopImageView;
 * path must be non-null.
 */
package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        LoadingImgUtil.displayLoopImageView(path.toString(), imageView, null, 2);
    }
}
