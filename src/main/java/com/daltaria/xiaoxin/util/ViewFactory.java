/*
 * Builds banner and advertisement views by inflating a layout and loading the image through
 * LoadingImgUtil. getImageView returns only an image view. The other two methods return a layout
 * with an image and a caption. getView also styles the caption as a promotion, and getViewForDaily
 * only sets its text.
 */
package com.daltaria.xiaoxin.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

public class ViewFactory {

    /**
     *  获取imageview
     * @param context 上下文
     * @param imageUrl imageUrl
     * @return 加载了图片的imageView
     */
    public static ImageView getImageView(Context context, String imageUrl){
        // The layout root itself is cast to ImageView, so the layout must have an ImageView as its
        // root.
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.ads_view_banner, null);
        LoadingImgUtil.displayLoopImageView(imageUrl, imageView, null, 2);
        return imageView;
    }

    public static View getView(Context context, String imageUrl, String title){
        View inflate = LayoutInflater.from(context).inflate(R.layout.onlineschool_ad, null);
        ImageView imageView = (ImageView)inflate.findViewById(R.id.imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LoadingImgUtil.displayLoopImageView(imageUrl, imageView, null, 2);
        TextView textView = (TextView)inflate.findViewById(R.id.textView);
        // With a null or empty title the caption keeps the layout's default text and styling.
        if (title != null && !(title.equals(""))){
            textView.setTextColor(Color.rgb(0,0,0));
            textView.setBackgroundResource(R.mipmap.icon_tuiguang);
            textView.setText(title);
        }
        return inflate;
    }

    public static View getViewForDaily(Context context, String imageUrl, String title){
        View inflate = LayoutInflater.from(context).inflate(R.layout.rewardanswer_ad, null);
        ImageView imageView = (ImageView)inflate.findViewById(R.id.imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LoadingImgUtil.displayLoopImageView(imageUrl, imageView, null, 2);
        TextView textView = (TextView)inflate.findViewById(R.id.textView);
        // Only the caption text is set here; color and background come from the layout.
        if (title != null && !(title.equals(""))){
            textView.setText(title);
        }
        return inflate;
    }
}
