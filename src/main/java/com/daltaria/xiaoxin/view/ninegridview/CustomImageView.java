package com.daltaria.xiaoxin.view.ninegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

/**
 * ImageView of a picture grid that loads its picture from a url (at a given size, if given).
 */
public class CustomImageView extends ImageView {
    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        // false selects the common placeholder rather than the head one.
        LoadingImgUtil.loadimg(url, this, null, false);
    }

    public void setImageUrl(String url, int width, int height) {
        // width and height are in px.
        LoadingImgUtil.displayImageWithImageSize(url, this, new ImageSize(width, height), null, false);
    }
}
