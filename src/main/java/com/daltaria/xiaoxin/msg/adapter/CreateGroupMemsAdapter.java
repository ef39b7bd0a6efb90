/*
 * Backs a sectioned member list in which String entries become letter header rows and all other
 * entries become member rows cast to User, with the row type chosen per position by instanceof. A
 * member row shows the user's avatar and name, plus either a role label or an add button,
 * depending on the owner flag and the user's totalRole. Taps on the label or the button are
 * forwarded, with the row position, to the one registered listener. A caller-supplied
 * letter-to-position map answers getPositionForSection so a side index can jump to a header.
 */
package com.daltaria.xiaoxin.msg.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class CreateGroupMemsAdapter extends BaseAdapter implements SectionIndexer {

	private Context ctx;
	/**
	 * Holds String header entries and User member entries together; any other type reaches
	 * getItemView and fails the User cast there.
	 */
	private ArrayList  list;
	/**
	 * Maps a one-character letter string to the position of that letter's header row, and is read
	 * only by getPositionForSection.
	 */
	private ArrayMap<String, Integer> arrayMap;
	private static final int HEADVIEW=0;
	private static final int ITEMVIEW=1;
	private static final int ITEMCOUNT=2;
	/**
	 * Compared only against the literal "true"; any other value, null included, takes the
	 * non-owner branch in getItemView.
	 */
	private String  owner="";

	public CreateGroupMemsAdapter(ArrayList list,Context ctx,String owner, ArrayMap arrayMap) {
		this.ctx = ctx;
		this.list = list;
		this.owner=owner;
		this.arrayMap = arrayMap;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	 
	@Override
	public int getItemViewType(int position){
		return list.get(position) instanceof String ? HEADVIEW:ITEMVIEW;
	}
	
	@Override
	public int getViewTypeCount(){
		// Matches the two values getItemViewType can return (0 and 1), so the list only hands back
		// a recycled view of the same type.
		return ITEMCOUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemViewType(position)==HEADVIEW?getHeadView(position, convertView,  parent):getItemView(position, convertView, parent);
	}

	/**
	 * Member rows cached by position; because keys are held weakly, an entry can vanish and the
	 * row is then inflated again.
	 */
	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();
	private View getItemView(int position, View convertView, ViewGroup parent) {
		// The lookup is by position and ignores convertView, so each member position keeps the row
		// view it was first given.
		View view = map.get(position);
		ViewWrepper viewWrepper = null;
		if (view == null) {
			view = LayoutInflater.from(ctx).inflate(
					R.layout.creategroupmems_item, null);
			viewWrepper = new ViewWrepper();
			viewWrepper.pic = (ImageView) view
					.findViewById(R.id.item_avatar);
			viewWrepper.name = (TextView) view
					.findViewById(R.id.item_nickname);
			viewWrepper.yesno = (TextView) view.findViewById(R.id.yesno);
			viewWrepper.add = (Button) view
					.findViewById(R.id.add);
			viewWrepper.textChar = (TextView) view
					.findViewById(R.id.text_char);
			viewWrepper.line = (ImageView) view
					.findViewById(R.id.line);
			viewWrepper.tel = (TextView) view.findViewById(R.id.item_nicktel);
			view.setTag(viewWrepper);
		} else {
			viewWrepper = (ViewWrepper) view.getTag();
		}

		User user=(User) list
				.get(position);
		// Owner view: a user whose role is none of the excluded values gets a clickable label, so
		// a totalRole of "A" reads "A老师"; everyone else gets the add button instead.
		if("true".equals(owner)){
			if(!"null".equals(user.totalRole)&&!"教师".equals(user.totalRole)&&!"游客".equals(user.totalRole)&&!"家长".equals(user.totalRole)&&!"".equals(user.totalRole)){
				viewWrepper.yesno.setVisibility(View.VISIBLE);
				viewWrepper.yesno.setText(user.totalRole+"老师");
				viewWrepper.yesno.setOnClickListener(new MyOnClickItem(position));
				viewWrepper.add.setVisibility(View.GONE);
			}else{
				// Both owner branches attach a listener carrying this position, so the callback
				// can tell which row was tapped.
				viewWrepper.add.setOnClickListener(new MyOnClickItem(position));
				viewWrepper.yesno.setVisibility(View.GONE);
				viewWrepper.add.setVisibility(View.VISIBLE);
			}
		}else{
			// Non-owner view: there is never an add button, and the role label appears unless
			// totalRole is the literal string "null".
			if("null".equals(user.totalRole)){
				viewWrepper.yesno.setVisibility(View.GONE);
				viewWrepper.add.setVisibility(View.GONE);
			}else{
				viewWrepper.yesno.setText(user.totalRole+"老师");
				viewWrepper.yesno.setVisibility(View.VISIBLE);
				viewWrepper.add.setVisibility(View.GONE);
			}
		}
		// A null or empty avatar URL shows the default head; otherwise the stored relative path is
		// appended to Global.baseURL.
		if (user.userImageUrl == null || user.userImageUrl.equals("")) {
			viewWrepper.pic.setImageResource(R.mipmap.default_head);
		} else {
			LoadingImgUtil.loadimg(Global.baseURL
					+ user.userImageUrl, viewWrepper.pic, null,true);
		}
		viewWrepper.name.setText(user.fullName);
		viewWrepper.tel.setVisibility(View.GONE);
		map.put(position, view);
		return view;
	}

	private View getHeadView(int position, View convertView, ViewGroup parent) {
		ViewWrepper viewWrepper;
		if (convertView == null) {
			viewWrepper = new ViewWrepper();
			convertView = View.inflate(ctx,
					R.layout.layout_onlineschool_letter, null);
			viewWrepper.textChar = (TextView) convertView
					.findViewById(R.id.text_char);
			convertView.setTag(viewWrepper);
		}else{
			viewWrepper=(ViewWrepper)convertView.getTag();
		}
		String item=(String)getItem(position);
		// Header text is shown only when it is made entirely of ASCII letters, so "B" stays "B"
		// while "3" or "" becomes "#".
		viewWrepper.textChar.setText(item.matches("([A-Z]+)|([a-z]+)")?item:"#");
		return convertView;
	}

	static class ViewWrepper {
		public ImageView pic;
		public TextView name, tel, yesno;
		public ImageView line;
		public TextView textChar;
		public Button add;
	}

	/** 自定义控件的监听接口 */
	public interface onItemClickListener {
		public void onItemClick(View v, int position);
	}

	/** 自定义控件的监听 */
	private onItemClickListener mListener = null;

	/** 自定义控件执行监听 */
	private class MyOnClickItem implements View.OnClickListener {
		private int position;

		public MyOnClickItem(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Clicks made before setOnItemClickListener is called are dropped.
			if (mListener != null) {
				mListener.onItemClick(v, position);
			}
		}
	}

	/** 自定义控件添加事件监听 */
	public void setOnItemClickListener(onItemClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// the section index is the letter's character code
		if (arrayMap.containsKey((char) sectionIndex + "")) {
			// The char code is turned back into a one-letter key, so 66 looks up "B"; a letter
			// with no header returns -1.
			return (arrayMap.get((char) sectionIndex + "")).intValue();
		} else {
			return -1;
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
