package com.daltaria.xiaoxin.timmsg.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.timmsg.adapters.ChatAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;

/**
 * 图片消息：发送前显示本地图片，发出后显示服务器上的缩略图，点击看大图
 */
public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * @param path  本地图片
     * @param isOri 是否发原图（图片都按原样发送）
     */
    public ImageMessage(String path, boolean isOri) {
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        message.addElement(elem);
    }

    private String url(TIMImageType type) {
        // Element 0 is the image; MessageFactory builds this class only when the first element is
        // an image.
        TIMImageElem elem = (TIMImageElem) message.getElement(0);
        for (TIMImage image : elem.getImageList()) {
            if (image.getType() == type) {
                return image.getUrl();
            }
        }
        // Null when the list holds no image of that type, such as while the image is still only
        // local.
        return null;
    }

    @Override
    public void showMessage(final ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        viewHolder.im_wd.setVisibility(View.GONE);
        if (checkRevoke(viewHolder)) {
            return;
        }
        ImageView imageView = new ImageView(context);
        // A fixed 120dp square, center-cropped, so every image bubble has the same size.
        int size = CommonTools.dip2px(context, 120);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String thumb = url(TIMImageType.Thumb);
        TIMImageElem elem = (TIMImageElem) message.getElement(0);
        // Until a thumbnail URL exists, the local file from setPath is shown.
        LoadingImgUtil.loadimg(thumb != null ? thumb : elem.getPath(), imageView, null, false);
        RelativeLayout bubble = getBubbleView(viewHolder);
        bubble.addView(imageView);
        final String large = url(TIMImageType.Large);
        // Without a large image the bubble gets no click listener; clearView has already removed
        // the old one.
        if (large != null) {
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.adapter.getOnImageClickListener() != null) {
                        viewHolder.adapter.getOnImageClickListener().onImageClick(large);
                    }
                }
            });
        }
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        String summary = getRevokeSummary();
        return summary != null ? summary : "[图片]";
    }

    @Override
    public void save() {
    }
}
