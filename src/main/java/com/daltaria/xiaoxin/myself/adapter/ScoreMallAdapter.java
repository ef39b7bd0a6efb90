/*
 * Binds goods into exchange-mall rows showing a name, a price suffixed by the ebill string, the
 * first of the item's images and an optional tag ribbon that setType draws into a bitmap.
 * Remaining stock, the item's type and isGive flag, and the isFrom mode decide which of the blocks
 * one, tow, three and ll_exchange are visible. Button taps pass the row position to the listeners
 * set through setOnExchangeListener and setOnGiveListener. The exchange listener is called without
 * a null check, so it has to be set before an exchange button can be tapped.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Goods;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

/**
 * 微积分兑换商城适配器
 *
 */
public class ScoreMallAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * The empty list is replaced by whichever list a constructor receives, and that list is held
	 * by reference, not copied.
	 */
	private ArrayList<Goods> goodsList=new ArrayList<Goods>();
	//为1时隐藏兑换区域
	private int isFrom = 0;
	public ScoreMallAdapter(Context mContext,ArrayList<Goods> goodsList){
		this.goodsList=goodsList;
		this.mContext=mContext;
	}
	
	
	public ScoreMallAdapter(Context mContext, ArrayList<Goods> goodsList,
			int isFrom) {
		this.mContext=mContext;
		this.goodsList=goodsList;
		this.isFrom=isFrom;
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    final Goods data=getItem(position);
	    if (convertView == null)
	    {
	        holder = new ViewHolder();
	        convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_mall_exchange_item, null);
	        holder.exchange = (Button) convertView.findViewById(R.id.exchange);
	        holder.exchange_tow = (Button) convertView.findViewById(R.id.exchange_tow);
	        holder.image = (ImageView) convertView.findViewById(R.id.image);
	        holder.name = (TextView) convertView.findViewById(R.id.name);
	        holder.score = (TextView) convertView.findViewById(R.id.score);
	        holder.send = (Button) convertView.findViewById(R.id.send);
	        holder.type = (ImageView) convertView.findViewById(R.id.type);
	        holder.sell_finish=(Button) convertView.findViewById(R.id.sell_finish);
	        holder.one=(LinearLayout) convertView.findViewById(R.id.one);
	        holder.tow=(LinearLayout) convertView.findViewById(R.id.tow);
	        holder.three=(LinearLayout) convertView.findViewById(R.id.three);
	        holder.ll_exchange=(LinearLayout) convertView.findViewById(R.id.ll_exchange);
	        convertView.setTag(holder);
	    }
	    else {
	        holder = (ViewHolder) convertView.getTag();
	    }
	    // The tag is drawn only when tagTxt is non-empty and not the literal text "null". setType
	    // decodes and builds fresh bitmaps on every bind.
	    if(!TextUtils.isEmpty(data.tagTxt)&&!data.tagTxt.equals("null")){
	    	holder.type.setVisibility(View.VISIBLE);
	    	setType(mContext,holder.type,data.tagTxt);
	    }else{
	    	holder.type.setVisibility(View.GONE);
	    }
	    holder.name.setText(data.name);
		holder.score.setText(data.price+mContext.getResources().getString(R.string.ebill));
		// An empty imgs value is written back into the Goods object as "null". Only the first
		// semicolon-separated entry is loaded, prefixed with Global.baseURL.
		data.imgs = TextUtils.isEmpty(data.imgs)?"null":data.imgs;
		String[] imgs = data.imgs.split(";");
		//图片加载
		if(CommonTools.isEmpty(imgs[0])){
            holder.image.setImageResource(R.mipmap.falseimg);           
        }else{
			LoadingImgUtil.loadimg(Global.baseURL + imgs[0], holder.image, null,false);
        }
		// Sold-out items (remainCount 0) show only block tow with a disabled sell_finish button
		// and hide exchange and send. No click listeners are attached in this branch.
		if(data.remainCount==0){
			holder.one.setVisibility(View.GONE);
			holder.tow.setVisibility(View.VISIBLE);
			holder.three.setVisibility(View.GONE);
			holder.sell_finish.setText("已售完");
			holder.sell_finish.setEnabled(false);
			holder.exchange.setVisibility(View.GONE);
			holder.send.setVisibility(View.GONE);
		}else{
			holder.one.setVisibility(View.VISIBLE);
			holder.tow.setVisibility(View.GONE);
			holder.exchange.setVisibility(View.VISIBLE);
			holder.send.setVisibility(View.VISIBLE);
			// Listeners are recreated on every bind so that the captured position matches the row
			// this recycled view now shows. exchange and exchange_tow report the same event.
			holder.exchange.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					exchangeListener.exchange(position);
				}
			});
			holder.exchange_tow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					exchangeListener.exchange(position);
				}
			});
			// Type 1 hides blocks one and two and shows only block three, which the gift mall
			// (isFrom 1, no exchange listener) hides as well.
			if(data.type==1){
				holder.one.setVisibility(View.GONE);
				holder.tow.setVisibility(View.GONE);
				holder.three.setVisibility(isFrom == 1 ? View.GONE : View.VISIBLE);
			}else{
				// equals is called on isGive itself, so it must be non-null for any item whose
				// type is not 1. Giftable items show block one with the send button; other items
				// show block three.
				if(data.isGive.equals("Y")){
					holder.send.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(giveListener!=null){
								giveListener.give(position);
							}
						}
					});
					holder.one.setVisibility(View.VISIBLE);
					holder.three.setVisibility(View.GONE);
				}else{
					holder.one.setVisibility(View.GONE);
					holder.three.setVisibility(View.VISIBLE);
				}
				if(isFrom == 1){
					holder.ll_exchange.setVisibility(View.GONE);
				}else {
					holder.ll_exchange.setVisibility(View.VISIBLE);
				}
		    }
		}
		return convertView;
	}
	/**
	 * Caches each row's child views, looked up once when the layout is inflated and stored as the
	 * view's tag.
	 */
	class ViewHolder{
		ImageView image;
		TextView name,score;
		Button exchange,sell_finish,send,exchange_tow;
		ImageView type;
		LinearLayout one,tow,three,ll_exchange;
	}
	private onExchangeListener exchangeListener;
	public void setOnExchangeListener(onExchangeListener exchangeListener){
		this.exchangeListener=exchangeListener;
	}
	public interface onExchangeListener{
		void exchange(int position);
	}
	private onGiveListener giveListener;
	public void setOnGiveListener(onGiveListener giveListener){
		this.giveListener=giveListener;
	}
	public interface onGiveListener{
		void give(int position);
	}
	
	 /**
	  * Builds a diagonal tag image in four steps: turn the mall_type resource 45 degrees
	  * anticlockwise, draw the text level on it, turn the result back 45 degrees so the text runs
	  * diagonally, then cut out the centre. Each rotation through createBitmap enlarges the bitmap
	  * to fit the turned image, which is why the final crop keeps only about the middle half.
	  */
	 public void setType(Context context, ImageView img,String type) {
			Resources res = context.getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res,
					R.mipmap.mall_type);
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
			paint.setTextSize(CommonTools.dip2px(context, 10));
			// Centring assumes each character is about one text size wide. For example, a
			// 120-pixel bitmap with 30-pixel text and two characters gives x = (120 - 60) / 2 =
			// 30. For y, the integer division runs first, so a height of 100 gives 100 / 8 * 3 =
			// 36, plus a third of the text size.
			canvas.drawText(type, (alteredBitmap.getWidth() - paint.getTextSize()
					* type.length()) / 2,
					(alteredBitmap.getHeight() / 8 * 3 + paint.getTextSize() / 3),
					paint);
			// 正 时针旋转45度，回到原来的位置，这样就只用计算一次路径就可以了
			matrix.setRotate(45, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
			// The crop starts a quarter in from the left and top and spans about half of each
			// side. For a 200×200 result it starts at (51, 52) and is 99×97.
			Bitmap rotatedBitmap = Bitmap.createBitmap(alteredBitmap, 0, 0,
					alteredBitmap.getWidth(), alteredBitmap.getHeight(), matrix, true);
			// 将没有旋转的那部分切除
			Bitmap croppedBitmap = Bitmap.createBitmap(rotatedBitmap, rotatedBitmap.getWidth()/4+1,
					rotatedBitmap.getHeight()/4 + 2,
					rotatedBitmap.getWidth()/2 -1,
					rotatedBitmap.getHeight()/2 - 3);
			// The three intermediate bitmaps are released once the crop exists; only croppedBitmap
			// is handed to the view.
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
