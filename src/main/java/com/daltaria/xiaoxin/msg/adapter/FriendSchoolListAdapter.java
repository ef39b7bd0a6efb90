/*
 * Lists online schools in groups by the first letter of their pinyin. Each row shows the school's
 * image and name. The first row of a run sharing a letter shows that letter as a header, and later
 * rows in the run show a divider line instead. The last row also shows the total school count.
 * getPositionForSection recomputes each letter from the name through PingYinUtil, which lets a
 * side index jump to the first matching row.
 */
package com.daltaria.xiaoxin.msg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.PingYinUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class FriendSchoolListAdapter extends BaseAdapter implements
		SectionIndexer
{
	private ArrayList<OnlineSchool>  list;
	private Context context;
	/**
	 * Row views cached by position; an entry can vanish because keys are held weakly, and the row
	 * is then inflated again.
	 */
	WeakHashMap<Integer, View> map=new WeakHashMap<Integer, View>();
	
	public FriendSchoolListAdapter (Context context,
			ArrayList<OnlineSchool> lists)
	{
		this.context = context;
		this.list = lists;
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	/**
	 * Returns the first pinyin character, or "" for a negative position; a null or empty pinyin or
	 * a bad index is logged and also gives "".
	 */
	public String getItemFirst(int position){
		String s = "";
		if (position < 0){
			s = "";
		}
		else {
			try {
				s = list.get(position).pinyin.substring(0, 1);
			} catch (Exception e) {e.printStackTrace();}
		}
		return s;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint({"NewApi"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MyTag mytag=null;
		View view=map.get(position);
		if(view == null)
		{
			// Inflating against the parent without attaching applies the parent's layout params to
			// the row.
			view = LayoutInflater.from(context).inflate(R.layout.friend_item,
					parent, false);
			mytag = new MyTag();
			mytag.img = (ImageView) view.findViewById(R.id.item_avatar);
			mytag.line = (ImageView) view.findViewById(R.id.line);
			mytag.text_char = (TextView) view.findViewById(R.id.text_char);
			mytag.text_text = (TextView) view.findViewById(R.id.text_text);
			mytag.tv_num = (TextView) view.findViewById(R.id.tv_num);
			mytag.iv_line = (ImageView) view.findViewById(R.id.iv_line);
			view.setTag(mytag);
		}else{
			mytag = (MyTag) view.getTag();
		}

		OnlineSchool onlineSchool = list.get(position);
		if (onlineSchool.s_img == null || onlineSchool.s_img.equals("")) {
			mytag.img.setImageResource(R.mipmap.falseimg);
		} else {
			LoadingImgUtil.loadimg(onlineSchool.s_img.replace("/big/", "/small/"),
					mytag.img, null,false);
		}

		// A row with a null or empty name is bound with its image only; header, line, name and
		// count are left as they were.
		if (onlineSchool.s_name != null && !onlineSchool.s_name.equals(""))
		{
			try
			{
				String catalog;

				if (TextUtils.isEmpty(onlineSchool.pinyin))
					catalog = "#";
				else
					catalog = onlineSchool.pinyin.substring(0, 1);

				// A first character that is not an ASCII letter groups the row under "#", so a
				// pinyin starting with "3" goes to "#".
				if (!catalog.matches("([A-Z]+)|([a-z]+)")) {
					catalog = "#";
				}
				// The first row always shows its letter as a header.
				if (position == 0){
					mytag.text_char.setVisibility(View.VISIBLE);
					mytag.text_char.setText(catalog);
					mytag.line.setVisibility(View.GONE);
				}
				else {
					String lastCatalog = "";
					// When the previous row has no name, neither the header nor the line of this
					// row is changed.
					if (list.get(position - 1).s_name != null
							&& !list.get(position - 1).s_name.equals("")){
						if (TextUtils.isEmpty(list.get(position - 1).pinyin)){
							lastCatalog = "#";
						}
						else {
							lastCatalog = getItemFirst(position - 1);
						}
						if(!lastCatalog.matches("([A-Z]+)|([a-z]+)")){
							lastCatalog = "#";
						}
						
						// Previous "B" and current "B" shows only the divider line; previous "B"
						// and current "C" shows header "C".
						if(catalog.equals(lastCatalog)){
							mytag.text_char.setVisibility(View.GONE);
		                    mytag.line.setVisibility(View.VISIBLE);
						}
						else{
							mytag.text_char.setVisibility(View.VISIBLE);
							mytag.text_char.setText(catalog);
		                    mytag.line.setVisibility(View.GONE);
						}
					}
				}
				mytag.text_text.setText(onlineSchool.s_name);
				// Only the last row shows the total, so 12 schools gives "12个学堂" under the final
				// row.
				if(list.size()==position+1){
					mytag.tv_num.setVisibility(View.VISIBLE);
					mytag.tv_num.setText(list.size()+"个学堂");
					mytag.iv_line.setVisibility(View.VISIBLE);
				}else{
					mytag.tv_num.setVisibility(View.GONE);
					mytag.iv_line.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
		}
		map.put(position, view);
		return view;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// Scans from the top and returns the first named row whose spelled first letter matches
		// the index code, so 67 finds the first 'C'; no match gives -1.
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).s_name != null && !list.get(i).s_name.equals(""))
			{
				try
				{
					String l = PingYinUtil
							.converterToFirstSpell(list.get(i).s_name)
							.substring(0, 1);
					// Upper-casing lets a lowercase first spell letter match an uppercase section
					// code.
					char firstChar = l.toUpperCase().charAt(0);
					if (firstChar == sectionIndex)
					{
						return i;
					}
				} catch (Exception e)
				{
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return 0;
	}

	@Override
	public Object[] getSections()
	{
		return null;
	}

	static class MyTag
	{
		ImageView img;
		TextView text_char, text_text;
		ImageView line;
		TextView tv_num;
		ImageView iv_line;
	}
}
