/*
 * Binds goods into RecyclerView cards that carry a name, a price suffixed by the ebill string, the
 * first image and an optional diagonal tag, with a single exchange_tow button. While stock remains
 * the button is enabled and styled red; when remainCount is 0 it becomes a disabled grey sold-out
 * button. Its taps pass the bound position to the listener set through setOnExchangeListener,
 * which is called without a null check and so must be set first.
 */
package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Goods;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class ScoreRecyclerViewAdapter extends RecyclerView.Adapter<ScoreRecyclerViewAdapter.Holder>{
    private Context mContext;
    private ArrayList<Goods> goodsList=new ArrayList<Goods>();
    private int index = 0;
    private int height = 0;

    /**
     * The list is held by reference, not copied, and getItemCount reads its current size.
     */
    public ScoreRecyclerViewAdapter(Context context,ArrayList<Goods> data){
        this.mContext=context;
        this.goodsList=data;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        height = parent.getHeight();

        // Inflating with a null parent means the card root's layout parameters from XML are not
        // applied during inflation.
        return new Holder(View.inflate(mContext, R.layout.layout_mall_exchange_item_one, null));
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {

        Goods data=goodsList.get(position);
        // The tag is hidden with INVISIBLE rather than GONE, so it keeps its space in the card
        // either way. The literal text "null" counts as no tag.
        if(!TextUtils.isEmpty(data.tagTxt)&&!data.tagTxt.equals("null")){
            holder.type.setVisibility(View.VISIBLE);
            setType(mContext,holder.type,data.tagTxt);
        }else{
            holder.type.setVisibility(View.INVISIBLE);
        }
        holder.name.setText(data.name);
        holder.score.setText(data.price+mContext.getResources().getString(R.string.ebill));
        // An empty imgs value is replaced in the Goods object by "null". Only the first
        // semicolon-separated path is loaded, prefixed with Global.baseURL.
        data.imgs = TextUtils.isEmpty(data.imgs)?"null":data.imgs;
        String[] imgs = data.imgs.split(";");
        //图片加载
        if(CommonTools.isEmpty(imgs[0])){
            holder.image.setImageResource(R.mipmap.falseimg);
        }else{
            LoadingImgUtil.loadimg(Global.baseURL + imgs[0], holder.image, null,false);
        }
//		只兑换商品状态
        if(data.remainCount==0){
            // Each branch sets the text, enabled state, background and text colour, so a holder
            // reused from a sold-out item is fully restored when it is bound to one with stock.
            holder.exchange_tow.setText("已售完");
            holder.exchange_tow.setEnabled(false);
            holder.exchange_tow.setBackgroundResource(R.drawable.mall_ground_sharpe);
            holder.exchange_tow.setTextColor(mContext.getResources().getColor(R.color.myself_info_content));
        }else{
            holder.exchange_tow.setBackgroundResource(R.drawable.mall_sharpe);
            holder.exchange_tow.setTextColor(mContext.getResources().getColor(R.color.mall_red));
            holder.exchange_tow.setText("兑换");
            holder.exchange_tow.setEnabled(true);
        }
        // The listener is attached in both states, but a disabled button does not deliver clicks,
        // so sold-out cards never reach exchange.
        holder.exchange_tow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exchangeListener.exchange(position);
            }
        });



    }

    /**
     * Looks up the card's child views once when the holder is created, so binding only sets their
     * content.
     */
    public class Holder extends RecyclerView.ViewHolder{
        Button exchange_tow;
        ImageView image,type;
        TextView name,score;

        public Holder(View itemView) {
            super(itemView);
            exchange_tow = (Button) itemView.findViewById(R.id.exchange_tow);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            score = (TextView) itemView.findViewById(R.id.score);
            type = (ImageView) itemView.findViewById(R.id.type);
        }
    }

    private onExchangeListener exchangeListener;
    public void setOnExchangeListener(onExchangeListener exchangeListener){
        this.exchangeListener=exchangeListener;
    }
    public interface onExchangeListener{
        void exchange(int position);
    }
    private onGiveListener giveListener;
    public interface onGiveListener{
        void give(int position);
    }

    /**
     * Draws the same diagonal tag as ScoreMallAdapter.setType: the mall_type bitmap is turned
     * anticlockwise, the text is drawn level, the bitmap is turned back so the text runs
     * diagonally, and the centre is cropped. The three intermediate bitmaps are then released.
     */
    public void setType(Context context, ImageView img,String type) {
        Resources res = context.getResources();
        Bitmap bmp = BitmapFactory.decodeResource(res, R.mipmap.mall_type);
        // 逆 时针旋转45度，相应的路径也跟着旋转下来了
        Matrix matrix = new Matrix();

        matrix.setRotate(-45, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
        Bitmap alteredBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                bmp.getHeight(), matrix, true);

        Canvas canvas = new Canvas(alteredBitmap);
        // 设置画布背景颜色
        canvas.drawColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);// 设置画笔颜色
        paint.setDither(true);
        paint.setTypeface(Typeface.SANS_SERIF);//设置字体为默认的无衬线字体
        paint.setAntiAlias(true);//抗锯齿
        paint.setStyle(Paint.Style.FILL); // 设置画笔风格
        // Centring treats each character as one text size wide. With 30-pixel text, three
        // characters take 90 pixels, so on a 150-pixel bitmap x is 30. y is three eighths of the
        // height, rounded down by integer division, plus a third of the text size.
        paint.setTextSize(CommonTools.dip2px(context, 10));
        canvas.drawText(type, (alteredBitmap.getWidth() - paint.getTextSize()
                        * type.length()) / 2,
                (alteredBitmap.getHeight() / 8 * 3 + paint.getTextSize() / 3),
                paint);
        // 正 时针旋转45度，回到原来的位置，这样就只用计算一次路径就可以了
        matrix.setRotate(45, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
        // The later crop keeps about the middle half of this rotated bitmap. A 160×160 result
        // gives a 79×77 region starting at (41, 42).
        Bitmap rotatedBitmap = Bitmap.createBitmap(alteredBitmap, 0, 0,
                alteredBitmap.getWidth(), alteredBitmap.getHeight(), matrix, true);
        // 将没有旋转的那部分切除
        Bitmap croppedBitmap = Bitmap.createBitmap(rotatedBitmap, rotatedBitmap.getWidth()/4+1,
                rotatedBitmap.getHeight()/4 + 2,
                rotatedBitmap.getWidth()/2 -1,
                rotatedBitmap.getHeight()/2 - 3);
        if (bmp != null) {
            bmp.recycle();
        }
        if (alteredBitmap != null) {
            alteredBitmap.recycle();
        }
        if (rotatedBitmap != null) {
            rotatedBitmap.recycle();
        }
        img.setImageBitmap(croppedBitmap);
    }
}
