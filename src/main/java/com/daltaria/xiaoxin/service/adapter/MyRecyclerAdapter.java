/*
 * Shows a grid of LostInfo entries, each cell holding a child's photo and a short description from
 * the layout_pubuliu layout. onBindViewHolder picks the first picture path and loads it. When the
 * bitmap arrives, setImageViewMathParent sizes the cell to one third of the screen width, with the
 * height following the picture's aspect ratio. Tapping a photo opens AntiLostDescActivity with the
 * LostInfo passed as a serializable extra.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.LostInfo;
import com.daltaria.xiaoxin.service.main.AntiLostDescActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * des:抗拐骗二级页面RecyclerAdapter
 */

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<LostInfo> list;
    /**
     * Read once in the constructor. Every cell width is derived from it.
     */
    private final int screenWidth;
    private final int screenHeight;
    private List<Integer> mHeights;

    public MyRecyclerAdapter(Context context, ArrayList<LostInfo> list) {
        this.context = context;
        this.list = list;
        screenWidth = CommonTools.getScreenWidth(context);
        screenHeight = CommonTools.getScreenHeight(context);
        mHeights = new ArrayList<Integer>();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pubuliu, null));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final LostInfo lostInfo = list.get(position);
        // Only the first path of the ";"-separated picUrl is used, with "/pimgs/" changed to
        // "/psmg/". So "/pimgs/a.jpg;/pimgs/b.jpg" gives "/psmg/a.jpg".
        String picurl = list.get(position).picUrl.split(";")[0].replace("/pimgs/","/psmg/");


        final String imgUrl = Global.baseURL + picurl;
        // The URL is stored under the R.id.img tag key. The load callback checks it to tell
        // whether the holder has since been rebound.
        holder.childImg.setTag(R.id.img, imgUrl);
        LoadingImgUtil.displayImageWithSizeResIdListener(imgUrl, holder.childImg,null, R.mipmap.default_head, new LoadingImgUtil.onLoadingImageListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                // The callback only sizes the view if the holder is still bound to this URL; a
                // bitmap from an earlier binding is ignored.
                if (imgUrl.equals(holder.childImg.getTag(R.id.img))) {
                    setImageViewMathParent(context, holder.childImg,bitmap);
                }
            }

            @Override
            public void onLoadingFailed() {

            }
        });
        StringBuilder sb = new StringBuilder("");
        // The text is built as name, age with "岁", then "男孩" for sex "1" or "女孩" for "0". For
        // example, "Tom 5岁 男孩". Any other sex value adds nothing, and childSex must not be null.
        sb.append(list.get(position).childName+" "+list.get(position).childAge+"岁 ");
        if (list.get(position).childSex.equals("1")){
            sb.append("男孩");
        }else if(list.get(position).childSex.equals("0")){
            sb.append("女孩");
        }
        holder.childDesc.setText(sb.toString());

        // The captured lostInfo is final, so a tap opens the entry bound at this time.
        holder.childImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,AntiLostDescActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info",lostInfo);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }



    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView childImg;
        private final TextView childDesc;


        public MyViewHolder(View itemView) {
            super(itemView);
            childImg = (ImageView) itemView.findViewById(R.id.img);
            childDesc = (TextView) itemView.findViewById(R.id.desc);
        }
    }


    private void displayImg(String face, ImageView user_iocn) {
        if (CommonTools.isEmpty(face)) {

            user_iocn.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + face, user_iocn, null, true);
        }

    }

    /**
     * The cast requires the image's parent to be a RelativeLayout. A null bitmap leaves the view
     * unchanged. The width is a third of the screen, and the height scales by the bitmap's ratio.
     * On a 1080 px screen the width is 360; a 720x960 bitmap gives ratio 2.0 and height 480.
     */
    public void setImageViewMathParent(Context context, ImageView image,Bitmap bitmap) {



        RelativeLayout.LayoutParams vgl = (RelativeLayout.LayoutParams) image.getLayoutParams();

        if (bitmap != null) {
            float bitWidth = bitmap.getWidth();
            float bithight = bitmap.getHeight();

            int itemWidth = (screenWidth) / 3;
            double ratio = bitWidth / (itemWidth * 1.0);

            int itemHeight = (int) (bithight / ratio);
            vgl.width = itemWidth;
            vgl.height = itemHeight;
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(vgl);
            image.setImageBitmap(bitmap);
        }

    }


}
