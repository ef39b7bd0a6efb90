package com.daltaria.xiaoxin.cricle;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.config.PushConfig;
import com.daltaria.xiaoxin.util.ACache;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CircleNearListviewAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<CircleAndTopicModel> datalist;
	private LatLng myLocation;
	private AttentionListener attentionListener;
	private boolean distanceflag = true;
	private boolean addbtnflag = true;
	private String uid = "";
	private int index = 0;
	private String broadcastStr = "";
	ArrayList<String> hasRedLists;
	private String token = "";
	ACache aCache;
	public CircleNearListviewAdapter(ArrayList<CircleAndTopicModel> data,Context ctx,boolean distanceflag,boolean addbtnflag,String str){
		this.datalist = data;
		this.context = ctx;
		this.distanceflag = distanceflag;
		this.addbtnflag = addbtnflag;
		broadcastStr = str;
		uid = UserPreference.getInstance(ctx).getUid();
		token = UserPreference.getInstance(ctx).getToken();
		aCache = ACache.get(ctx);
		hasRedLists = (ArrayList<String>) aCache.getAsObject(uid+"circle");
	}
	
	
	public AttentionListener getAttentionListener() {
		return attentionListener;
	}


	public void setAttentionListener(AttentionListener attentionListener) {
		this.attentionListener = attentionListener;
	}
	
	
	
	public void updateCathe() {
		hasRedLists = (ArrayList<String>) aCache.getAsObject(uid+"circle");
	}


	public void setLatLng(LatLng latlng){
		myLocation = latlng;
	}
	
	
	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		hasRedLists = (ArrayList<String>) aCache.getAsObject(uid+"circle");
		final CircleAndTopicModel datamodel = datalist.get(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_near_listview_item, null);
			holder.item_linearlayout = (RelativeLayout)convertView.findViewById(R.id.item_linearlayout);
			holder.heard_image = (RectImageView)convertView.findViewById(R.id.heard_image);
			holder.near_topic_title = (TextView)convertView.findViewById(R.id.near_topic_title);
			holder.top_cricle_desc_text = (TextView)convertView.findViewById(R.id.top_cricle_desc_text);
			holder.cricle_distance_layout = (RelativeLayout)convertView.findViewById(R.id.cricle_distance_layout);
			holder.cricle_distance1_text = (TextView)convertView.findViewById(R.id.cricle_distance1_text);
			holder.cricle_people_text = (TextView)convertView.findViewById(R.id.cricle_people_text);
			holder.add_cricle_layout = (RelativeLayout)convertView.findViewById(R.id.add_cricle_layout);
			holder.add_cricle_text = (ImageView)convertView.findViewById(R.id.add_cricle_text);
			holder.item_line_image = (ImageView)convertView.findViewById(R.id.item_line_image);
			holder.msgredpoint = (ImageView)convertView.findViewById(R.id.msgredpoint);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(position==datalist.size()-1){
			holder.item_line_image.setVisibility(View.GONE);
		}else{
			holder.item_line_image.setVisibility(View.VISIBLE);
		}
		
		if(hasRedLists!=null&&hasRedLists.size()>0){
			if(hasRedLists.contains(datamodel.id)){
				holder.msgredpoint.setVisibility(View.VISIBLE);
			}else{
				holder.msgredpoint.setVisibility(View.GONE);
			}
		}else{
			holder.msgredpoint.setVisibility(View.GONE);
		}
		
		holder.item_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasRedLists!=null&&hasRedLists.size()>0){
					if(hasRedLists.contains(datamodel.id)){
						hasRedLists.remove(datamodel.id);
						aCache.put(uid+"circle",hasRedLists);
						context.sendBroadcast(new Intent("com.juzi.exiaoxin.updateAdapter"));
						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(PushConfig.CIRCLE_NOTIFICATIONID);
						updateCathe();
						notifyDataSetChanged();
						}
				}
				Intent intent = new Intent(context,CircleTopicFragmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("datamodel", datamodel);
				intent.putExtra("position", position);
				intent.putExtra("broadcastStr", broadcastStr);
				if(attentionListener!=null){
					attentionListener.getChoosePotion(position);
				}
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		LoadingImgUtil.loadimg(Global.baseURL+datamodel.groupPic, holder.heard_image, null, false);
		holder.near_topic_title.setText(datamodel.groupName);
		holder.cricle_people_text.setText(datamodel.groupNum+"人");
		holder.top_cricle_desc_text.setText(datamodel.groupDesc);
		// An already joined circle swallows touches on its add button
		if(datamodel.isCreate){
			holder.add_cricle_text.setSelected(true);
			holder.add_cricle_text.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}else{
			holder.add_cricle_text.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			holder.add_cricle_text.setSelected(false);
		}
		if(distanceflag){
			if(myLocation!=null){
				try{
					String dintancestr = Utils.getdistanceOfTwoPoints(myLocation.latitude,myLocation.longitude, Double.parseDouble(datamodel.slat), Double.parseDouble(datamodel.slng));
					if(dintancestr.equals("0.0")){
						holder.cricle_distance1_text.setText("<100m");
					}else{
						float acount = Float.parseFloat(dintancestr)*1000;
						if(acount<100){
							holder.cricle_distance1_text.setText("<100m");
						}else if(acount>100&&acount<1000){
							holder.cricle_distance1_text.setText(acount+"m");
						}else{
							float a = acount/1000;
							holder.cricle_distance1_text.setText(a+"km");
						}
					}
				}catch(Exception e){
					
				}
			}
			holder.cricle_distance_layout.setVisibility(View.VISIBLE);
		}else{
			holder.cricle_distance_layout.setVisibility(View.GONE);
		}
		if(addbtnflag){
			holder.add_cricle_layout.setVisibility(View.VISIBLE);
		}else{
			holder.add_cricle_layout.setVisibility(View.GONE);
		}
		holder.add_cricle_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				index = position;
				if(!datamodel.isCreate){
					addCircle(datamodel,"1",position);
				}
			}
		});
		return convertView;
	}
	
	private void addCircle(final CircleAndTopicModel datamodel, final String flag,final int position){
		if(NetworkUtils.isNetworkAvailable(context)){
			try {
				String url = Global.UrlApi+"api/v2/groups/attent";
				JSONObject obj = new JSONObject();
				obj.put("groupID", datamodel.id);
				obj.put("flag",flag);
				ArrayMap<String,String> header = new ArrayMap<>();
				header.put("Source","102");
				header.put("AccessToken", token);
				header.put("Uid", uid);
				NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
					@Override
					public void onSuccess(String result) {
						int a = UserPreference.getInstance(context).getAttentCircle();
						UserPreference.getInstance(context).storeAttentCircle(a +1);
						LoginCircle loginCircle = new LoginCircle();
						loginCircle.groupID = datamodel.id;
						loginCircle.groupName = datamodel.groupName;
						loginCircle.groupArea = datamodel.groupArea;
						loginCircle.groupKey = datamodel.groupKey;
						loginCircle.groupDesc = datamodel.groupDesc;
						loginCircle.groupPic = datamodel.groupPic;
						loginCircle.createTime = datamodel.createTime;
						loginCircle.creator = datamodel.creator;
						loginCircle.cretorName = datamodel.creator;
						loginCircle.groupFlag = datamodel.groupFlag;
						loginCircle.groupNum = datamodel.groupNum;
						if(flag.equals("0")){
							uiUpdate(false);
						}else{
							uiUpdate(true);
						}
						if(attentionListener!=null){
							attentionListener.getPotion(position);
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						if(ex.toString().contains("apis.groups.groupsLimit")){
							CommonTools.showToast(context, "你创建的圈子数已达上限!");
						}else if(ex.toString().contains("apis.groups.groupsAttentLimit")){
							CommonTools.showToast(context, "你关注的圈子数已达上限!");
						}else if(ex.toString().contains("apis.groups.groupsAttentNumberLimit")){
							CommonTools.showToast(context, "此圈子人数已满!");
						}
					}

					@Override
					public void onFinished() {
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			CommonTools.showToast(context, "网络连接不可用!");
		}
	}
	
	private  void uiUpdate(boolean booflag){
		datalist.get(index).isCreate = booflag;
		datalist.get(index).create = booflag;
		datalist.get(index).groupNum = (Integer.parseInt(datalist.get(index).groupNum)+1)+"";
		notifyDataSetChanged();
	}

	public static interface AttentionListener{
		void getPotion(int position);
		void getChoosePotion(int position);
	}
	@SuppressLint("ResourceAsColor")
	private static class ViewHolder {
		private RelativeLayout item_linearlayout;
		private RectImageView heard_image;
		private TextView near_topic_title,top_cricle_desc_text,cricle_distance1_text,cricle_people_text;
		private ImageView add_cricle_text,item_line_image,msgredpoint;
		private RelativeLayout cricle_distance_layout,add_cricle_layout;
	}
	
}
