/*
 * Binds a list of Score records into rows that show an icon, a type name, a month-day and a signed
 * point value, grouped under month headers. A header appears on the first row and on any row whose
 * year-month part of createTime differs from the previous row's. Its wording depends on how that
 * year and month compare with the reference date given to the constructor. Both createTime and
 * that date are read by fixed character positions: the year at 0–4 and the month at 5–7.
 */
package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Score;

import java.util.ArrayList;

public class ScoreDetailAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<Score> list;
	private String date;
	/**
	 * The list is kept by reference, not copied, and date is only ever cut at positions 0–4 and
	 * 5–7.
	 */
	public ScoreDetailAdapter(Context context,ArrayList<Score> data,String date){
		this.mContext = context;
		list=data;
		this.date=date;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Score getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Score data = getItem(position);
	    ViewHolder holder = null;
	    // A recycled row reuses the ViewHolder stored in its tag, so every branch below must set
	    // each view's state outright, or values from the row's last use would show in the new one.
	    if (convertView == null)
	    {
	        holder = new ViewHolder();
	        convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_scoredetail_item, null);
	        holder.date = (TextView) convertView.findViewById(R.id.date);
	        holder.img = (ImageView) convertView.findViewById(R.id.img);
	        holder.month = (TextView) convertView.findViewById(R.id.month);
	        holder.score = (TextView) convertView.findViewById(R.id.score);
	        holder.type = (TextView) convertView.findViewById(R.id.type);
	        holder.layout_month = (LinearLayout) convertView.findViewById(R.id.layout_month);
	        convertView.setTag(holder);
	    }
	    else {
	        holder = (ViewHolder) convertView.getTag();
	    }
	    // The first row always shows a header. The same year and month as date gives the
	    // current-month label, the same year alone gives the month number, and a different year
	    // gives year plus month. parseInt drops a leading zero, so month text "04" shows as 4.
	    if (position==0) {
	    	holder.layout_month.setVisibility(View.VISIBLE);
	    	if(data.createTime.substring(0, 4).equals(date.substring(0, 4))){
	    		if(data.createTime.substring(5, 7).equals(date.substring(5, 7))){
	    			holder.month.setText("本月");
	    		}else{
	    			holder.month.setText(Integer.parseInt(data.createTime.substring(5, 7))+"月");
	    		}
	    		
	    	}else{
	    		holder.month.setText(data.createTime.substring(0, 4)+"年"+Integer.parseInt(data.createTime.substring(5, 7))+"月");
	    	}
	    
		}else{
			// Later rows compare the first seven characters, year and month, with the previous
			// row, so entries of one month form a single group only when they are adjacent in the
			// list.
			if(data.createTime.substring(0, 7).equals(getItem(position-1).createTime.substring(0, 7))){
				holder.layout_month.setVisibility(View.GONE);	
			}else{
				holder.layout_month.setVisibility(View.VISIBLE);	
				// Here a same-year header always shows just the month number, even for the
				// reference month. A different year shows the year plus the raw two-character
				// month.
				if(data.createTime.substring(0, 4).equals(date.substring(0, 4))){
		    		holder.month.setText(Integer.parseInt(data.createTime.substring(5, 7))+"月");
		    	}else{
		    		holder.month.setText(data.createTime.substring(0, 4)+"年"+data.createTime.substring(5, 7)+"月");
		    	}
			
			}
		}
	    //图片
	    if (data.type==20001) {
	    	// The icon and the score colour are picked by the numeric type code, and several codes
	    	// share an icon. Each branch sets both views, so a recycled row keeps nothing from its
	    	// last use.
	    	holder.img.setImageResource(R.mipmap.mall_recharge);
	    	holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_red));
		}else if (data.type==20002||data.type==30001) {
			holder.img.setImageResource(R.mipmap.mall_exchange);
			holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_green));
		}else if(data.type==20003){
			holder.img.setImageResource(R.mipmap.mall_exchange_score);
	    	holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_red));
		}else if(data.type==20004){
			holder.img.setImageResource(R.mipmap.zhengsong);
	    	holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_red));
		}else if(data.type==0){
			holder.img.setImageResource(R.mipmap.mall_qiandao);
	    	holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_red));
		}else if(data.type==1){
			holder.img.setImageResource(R.mipmap.mall_qiandao);
	    	holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_red));
		}else if(data.type==2){
			holder.img.setImageResource(R.mipmap.mall_qiandao);
	    	holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_red));
		}else if(data.type==3){
			holder.img.setImageResource(R.mipmap.mall_fazuoye);
	    	holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_red));
		}else if(data.type==4){
			holder.img.setImageResource(R.mipmap.mall_fatongzhi);
	    	holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_red));
		}else if(data.type==5){
			holder.img.setImageResource(R.mipmap.mall_fadongtai);
	    	holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_red));
		}else if(data.type==6){
			holder.img.setImageResource(R.mipmap.mall_dianzan);
	    	holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_red));
		}else if(data.type==8||data.type==9){
			holder.img.setImageResource(R.mipmap.tiwen);
	    	holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_green));
		}else if(data.type==10){
			holder.img.setImageResource(R.mipmap.qiangda);
	    	holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_red));
		}else if(data.type==11){
			holder.img.setImageResource(R.mipmap.mall_activity);
			holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_green));
		}else if(data.type==13){
			holder.img.setImageResource(R.mipmap.dashang);
			holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_green));
		}else if(data.type==14){
			holder.img.setImageResource(R.mipmap.dashang);
	    	holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_red));
		}
		else{
			// Any code not listed above falls back to a default icon and takes its colour from the
			// sign of point: positive is red, zero or negative is green.
			holder.img.setImageResource(R.mipmap.mall_qiandao);
	    	if (data.point>0) {
	    		holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_red));
			}else{
				holder.score.setTextColor(mContext.getResources().getColor(R.color.mall_green));
			}
		}
	    holder.type.setText(data.typeName);
	    // Characters 5–10 of createTime give the month and day, so createTime needs at least ten
	    // characters.
	    holder.date.setText(data.createTime.substring(5,10));
	    // Positive points get an explicit plus sign. Negative ones already carry their minus sign
	    // from string conversion. Zero is replaced by a message built around the ebill string
	    // resource.
	    if (data.point>0) {
	    	holder.score.setText("+"+data.point);
	    }
	    else if(data.point==0){
	    	holder.score.setText("今日"+mContext.getString(R.string.ebill)+"已送完");
	    }
	    else{
	    	holder.score.setText(""+data.point);
	    }
	    return convertView;
	}
	/**
	 * Holds a row's child views, found once per inflated layout and kept in the view's tag.
	 */
	class ViewHolder{
		TextView month;
		TextView date;
		TextView type;
		TextView score;
		ImageView img;
		LinearLayout layout_month;
	}

}
