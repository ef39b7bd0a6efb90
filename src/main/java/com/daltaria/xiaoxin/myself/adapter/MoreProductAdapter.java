/*
 * Lists Goods as rows showing name, price followed by the ebill string, an image loaded from
 * Global.baseURL plus the goods' image path, and a stock label. A tap on a row's item layout goes
 * to the registered onClickListener with that row's position, so setOnClickListener must be called
 * before rows can be tapped. setType builds a badge image by rotating the mall_type bitmap,
 * drawing the given text on it, rotating it back and cropping the centre.
 */
package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Goods;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;
import java.util.List;

public class MoreProductAdapter extends BaseAdapter {

    private Context mContext;
    private List<Goods> goodsList = new ArrayList<Goods>();
    private onClickListener onClickListener;
    private onGiveListener giveListener;
    private int isFrom = 0;

    public MoreProductAdapter(Context mContext, List<Goods> goodsList) {
        this.goodsList = goodsList;
        this.mContext = mContext;
    }

    public MoreProductAdapter(Context mContext, List<Goods> goodsList, int isFrom) {
        this.mContext = mContext;
        this.goodsList = goodsList;
        this.isFrom = isFrom;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Goods getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reads the row first, because both the new-row and recycled-row paths fill it the same
        // way.
        Goods model = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_more_product_item, null);
            holder.tv_remain_coount = (TextView) convertView.findViewById(R.id.tv_remain_coount);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(model.name);
        holder.score.setText(model.price + mContext.getResources().getString(R.string.ebill));
        LoadingImgUtil.loadimg(Global.baseURL + model.imgs, holder.image, null, false);
        int currentCount = model.remainCount;
        // Negative stock is clamped to 0. -5 shows "库存 0", 100 shows "库存 100", and 150 shows the
        // fixed 充足 text.
        if (currentCount <= 0) {
            currentCount = 0;
        }
        if (currentCount > 100) {
            holder.tv_remain_coount.setText("库存 充足");
        } else {
            holder.tv_remain_coount.setText("库存 " + currentCount);
        }
        // The listener is replaced on every bind so that the captured position matches the row now
        // shown, not the row the recycled view held before.
        holder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.click(position);
            }
        });
        return convertView;
    }

    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnGiveListener(onGiveListener giveListener) {
        this.giveListener = giveListener;
    }

    class ViewHolder {
        ImageView image;
        ImageView type;
        TextView name;
        TextView score;
        TextView tv_remain_coount;
        RelativeLayout item_layout;
    }

    public interface onClickListener {
        public void click(int position);
    }

    public interface onGiveListener {
        public void give(int position);
    }

    /**
     * 设置type
     *
     * @param context
     * @param img
     * @param type
     */
    public void setType(Context context, ImageView img, String type) {
        // The text size is 10dp, converted to pixels.
        int textSize = CommonTools.dip2px(context, 10.0f);
        Bitmap bp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.mall_type);
        Matrix matrix = new Matrix();
        // The bitmap is rotated by -45 degrees about its centre so the text can be drawn level;
        // rotating back later leaves it at 45 degrees.
        matrix.setRotate(-45, bp.getWidth() / 2f, bp.getHeight() / 2f);
        // A bitmap built through a rotation matrix grows to the rotated bounding box, so mapTmp is
        // larger than bp.
        Bitmap mapTmp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix, true);
        Canvas canvas = new Canvas(mapTmp);
        canvas.drawColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setDither(true);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        // The text width is estimated as text size times character count, so the centring is
        // approximate. For width 200, size 30 and 2 characters, startX is (200 - 60) / 2 = 70.
        float startX = (mapTmp.getWidth() - paint.getTextSize() * type.length()) / 2;
        // height / 8 * 3 uses integer division before adding a third of the text size. For height
        // 200 that is 25 * 3 = 75, plus 10 at size 30, giving a baseline at 85.
        canvas.drawText(type, startX, mapTmp.getHeight() / 8 * 3 + paint.getTextSize() / 3, paint);
        matrix.setRotate(45, bp.getWidth() / 2f, bp.getHeight() / 2f);
        // Rotating back by 45 degrees enlarges the bounding box again, which the crop below trims.
        Bitmap rotated = Bitmap.createBitmap(mapTmp, 0, 0, mapTmp.getWidth(), mapTmp.getHeight(), matrix, true);
        // Keeps about the central half, with small fixed offsets. For a 400 by 400 rotated bitmap
        // the crop starts at 101, 102 and is 199 wide and 197 high.
        Bitmap result = Bitmap.createBitmap(rotated, rotated.getWidth() / 4 + 1, rotated.getHeight() / 4 + 2, (rotated.getWidth() / 2) - 1, rotated.getHeight() / 2 - 3);
        // Frees the three intermediate bitmaps. Only result stays alive, held by the ImageView.
        if (bp != null) {
            bp.recycle();
        }
        if (mapTmp != null) {
            mapTmp.recycle();
        }
        if (rotated != null) {
            rotated.recycle();
        }
        img.setImageBitmap(result);
    }
}
