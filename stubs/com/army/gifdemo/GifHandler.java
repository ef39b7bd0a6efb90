// Stand-in for com.army.gifdemo.GifHandler (a native GIF decoder): plays the GIF file in the
// ImageView through the framework's decoder (ImageDecoder and AnimatedImageDrawable); a file the
// framework cannot animate is shown as a still picture.
package com.army.gifdemo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

public class GifHandler {

    private final String mPath;
    private final ImageView mImageView;
    private AnimatedImageDrawable mAnimation;
    private boolean mStopped;

    public GifHandler(String path, ImageView imageView) {
        mPath = path;
        mImageView = imageView;
    }

    public void startPlayGif() {
        mStopped = false;
        final Drawable drawable = decode();
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                if (drawable != null) {
                    mImageView.setImageDrawable(drawable);
                    if (drawable instanceof AnimatedImageDrawable && !mStopped) {
                        mAnimation = (AnimatedImageDrawable) drawable;
                        mAnimation.start();
                    }
                } else {
                    Bitmap still = BitmapFactory.decodeFile(mPath);
                    if (still != null) {
                        mImageView.setImageBitmap(still);
                    }
                }
            }
        });
    }

    private Drawable decode() {
        try {
            return ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(mPath)));
        } catch (Throwable e) {
            return null;
        }
    }

    public void stop() {
        mStopped = true;
        if (mAnimation != null) {
            mAnimation.stop();
        }
    }
}
