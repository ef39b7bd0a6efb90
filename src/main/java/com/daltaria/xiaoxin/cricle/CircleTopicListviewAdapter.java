/*
 * Fills one list row per CircleAndTopicModel: avatar, publisher, formatted time, topic name,
 * collapsible description, response and share counts, and the topic's first picture when it has
 * one. Rows are recycled by keeping a ViewHolder in the view's tag. A tap on a row reports its
 * position to the OnInterfaceItemClickListener set through setInterfaceOnItemClickListener. The
 * Handler field writes text into a TextView from a message.
 */
package com.daltaria.xiaoxin.cricle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.CollapsibleTextView;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class CircleTopicListviewAdapter extends BaseAdapter {
	private ArrayList<CircleAndTopicModel> data;
	private Context context;
	private OnInterfaceItemClickListener listener;

    public interface OnInterfaceItemClickListener{
        public void itemClickListener(int position);
    }

	/**
	 * The list is kept by reference, so getCount and getView always see its current contents.
	 */
	public CircleTopicListviewAdapter(ArrayList<CircleAndTopicModel> data,
			Context context,boolean flag) {
		super();
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return (data.size());
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CircleAndTopicModel dateModel = data.get(position);
		ViewHolder holder = null;
		// Only a fresh row is inflated and has its views looked up; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_topic_listview_item, null);
			holder.circle_topic_list_itemlayout = (LinearLayout)convertView.findViewById(R.id.circle_topic_list_itemlayout);
			holder.image_heard = (RectImageView) convertView.findViewById(R.id.image_heard);
			holder.topic_name_title = (TextView) convertView.findViewById(R.id.topic_name_title);
			holder.topic_time_title = (TextView) convertView.findViewById(R.id.topic_time_title);
			holder.topic_image_layout = (RelativeLayout) convertView.findViewById(R.id.topic_image_layout);
			holder.topic_image_imageview = (ImageView) convertView.findViewById(R.id.topic_image_imageview);
			holder.desc_title_one = (TextView) convertView.findViewById(R.id.desc_title_one);
			holder.desc_title_two = (TextView) convertView.findViewById(R.id.desc_title_two);
			holder.desc_textview = (CollapsibleTextView) convertView.findViewById(R.id.desc_textview);
			holder.praise_textview = (TextView) convertView.findViewById(R.id.praise_textview);
			holder.share_textview = (TextView) convertView.findViewById(R.id.share_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // The click handler is set again on every bind so a recycled row reports its current
        // position. The listener is read at click time, so one set later still works, and with
        // none a tap does nothing.
        holder.circle_topic_list_itemlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.itemClickListener(position);
                }
            }
        });

		// The avatar URL is Global.baseURL followed by the model's relative img path.
		LoadingImgUtil.loadimg(Global.baseURL+dateModel.img, holder.image_heard, null,true);
		if (dateModel.topicPic != null && !dateModel.topicPic.equals("") ) {
			// topicPic holds pictures split by ';'; only the first is shown, so "a.jpg;b.jpg"
			// loads baseURL + "a.jpg".
			String[] picStrArray=dateModel.topicPic.split(";");
			holder.topic_image_imageview.setVisibility(View.VISIBLE);
			LoadingImgUtil.displayLongImageSize(Global.baseURL+ picStrArray[0], holder.topic_image_imageview, null);
		} else {
			// With no picture the image is hidden and the title is shown as plain dark blue text
			// with no background or padding.
			holder.topic_image_imageview.setVisibility(View.GONE);
			holder.desc_title_one.setBackgroundResource(R.color.transparent);
			holder.desc_title_one.setTextColor(context.getResources().getColor(R.color.dark_blue));
			holder.desc_title_one.setPadding(0, 0, 0, 0);
		}


		holder.topic_name_title.setText(dateModel.publisher);
		// createTime is turned into a long by dateToLong, then formatted for display.
		holder.topic_time_title.setText(CommonTools.format(CommonTools.dateToLong(dateModel.createTime)));
		holder.desc_title_one.setText(dateModel.topicName);
		holder.desc_textview.setDesc(dateModel.topicDesc, TextView.BufferType.NORMAL);
		// The praise view shows responseNum, the topic's response count.
		holder.praise_textview.setText(dateModel.responseNum);
		holder.share_textview.setText(dateModel.shareNum);
		// These two are set the same way for every row, whatever the data.
		holder.topic_image_layout.setVisibility(View.VISIBLE);
		holder.desc_title_two.setVisibility(View.GONE);
		return convertView;
	}	

	Handler mHandler = new Handler(){
		// msg.obj must be a HashMap whose "desc" entry is a TextView and whose "text" entry is a
		// String, or the casts fail.
		public void handleMessage(android.os.Message msg) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> hash = (HashMap<String, Object>)msg.obj;
			TextView textview = (TextView) hash.get("desc");
			String t = (String)hash.get("text");
			textview.setText(t);
		};
	};
	
	@SuppressLint("ResourceAsColor")
	private	static class ViewHolder {
		private LinearLayout circle_topic_list_itemlayout;
		private RectImageView image_heard;
		private TextView topic_name_title,topic_time_title,desc_title_one,desc_title_two;
		private RelativeLayout topic_image_layout;
		private ImageView topic_image_imageview;
		private CollapsibleTextView desc_textview;
		private TextView praise_textview,share_textview;
	}

    /**
     * Replaces any earlier listener; passing null turns off tap reporting.
     */
    public void setInterfaceOnItemClickListener(OnInterfaceItemClickListener listtenr){
        this.listener=listtenr;
    }
}
