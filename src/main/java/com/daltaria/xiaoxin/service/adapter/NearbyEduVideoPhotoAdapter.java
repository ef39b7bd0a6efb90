/*
 * Shows image and video thumbnails as equal square cells in a GridView, built from a list of URL
 * strings. One constructor splits semicolon-joined picture and video strings into that list,
 * pictures first. The other takes a ready list along with a mode flag. getView works out the cell
 * side once, from the screen width, the grid's margins, its column spacing and its column count,
 * and then reuses a single LayoutParams for every cell. Any entry whose text contains "youku" also
 * shows the type overlay.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class NearbyEduVideoPhotoAdapter extends BaseAdapter {

	private Context context;
	private int width = 0;
	private RelativeLayout.LayoutParams lp;
	private int imgWidth = 0;
	/**
	 * Backing list for the grid: the first constructor appends split entries to it, while the
	 * second replaces it with the caller's list object.
	 */
	private ArrayList<String> strings = new ArrayList<String>();

	/**
	 * When true, getView loads images in the round-corner style with the default head placeholder,
	 * and only positions 0 through 3 are given an image.
	 */
	private boolean flag = false;

	public NearbyEduVideoPhotoAdapter(Context context,String pics,String videos) {
		this.context = context;
		width = CommonTools.getScreenWidth(context);
		if(!TextUtils.isEmpty(pics)){
			// Example: "a.jpg;b.jpg" gives two entries; an empty or null string adds nothing.
			String itemPics[] = pics.split(";");
			for(String item : itemPics){
				strings.add(item);
			}
		}
		if(!TextUtils.isEmpty(videos)){
			String itemVideo[] = videos.split(";");
			for(String item : itemVideo){
				strings.add(item);
			}
		}

	}

	public NearbyEduVideoPhotoAdapter(Context context, ArrayList<String> strings, boolean flag) {
		this.context = context;
		this.flag = flag;
		this.strings = strings;
		width = CommonTools.getScreenWidth(context);
	}

	@Override
	public int getCount() {
		return strings.size();
	}

	@Override
	public String getItem(int i) {
		return strings.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.layout_nearbyedu_videophoto_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The side is computed on the first getView only, so later changes to the grid's margins
		// or columns are not picked up.
		if (imgWidth == 0) {
			// Requires the parent to be a GridView whose layout params are
			// LinearLayout.LayoutParams; anything else throws ClassCastException.
			GridView gv = (GridView) parent;
			LinearLayout.LayoutParams gvLP = (LinearLayout.LayoutParams) gv
					.getLayoutParams();
			int lrMargin = gvLP.leftMargin;
			// The left margin is counted twice, assuming a matching right margin. Example: width
			// 1080, margin 20, spacing 10 and 3 columns give (1080 - 40 - 20) / 3 = 340 px.
			imgWidth = (width - lrMargin * 2 - getHorizontalSpacing(gv)
					* (gv.getNumColumns() - 1))
					/ gv.getNumColumns();

			lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		}

		holder.image.setLayoutParams(lp);

		if(flag){
			if(position == 0){
				if (CommonTools.isEmpty(getItem(0))) {
					holder.image.setImageResource(R.mipmap.default_head);
				} else {
					LoadingImgUtil.loadimg(getItem(0),
							holder.image, null, true);
				}
			} else if(position < 4){
				String imgURLStr = getItem(position);
				if (CommonTools.isEmpty(imgURLStr)) {
					holder.image.setImageResource(R.mipmap.default_head);
				} else {
					LoadingImgUtil.loadimg(imgURLStr,
							holder.image, null, true);
				}
			}
		} else {
			String imgURLStr = getItem(position);
			if (CommonTools.isEmpty(imgURLStr)) {
				holder.image.setImageResource(R.mipmap.falseimg);
			} else {
				LoadingImgUtil.loadimg(imgURLStr,
						holder.image, null, false);
			}
		}


		// Entries are matched by substring, so any URL containing "youku" gets the overlay
		// whatever its position.
		if(getItem(position).contains("youku")){
			holder.type.setVisibility(View.VISIBLE);
		} else{
			holder.type.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView image,type;
	}

	/**
	 * Reads GridView's private mHorizontalSpacing field by reflection. If the class, field or
	 * access fails, the trace is printed and 0 is returned, so the cell width is computed as if
	 * there were no spacing.
	 */
	private int getHorizontalSpacing(GridView gv) {
		int spacing = 0;
		Class<?> gvClass = null;
		try {
			gvClass = Class.forName("android.widget.GridView");
			Field mHorizontalSpacing = gvClass
					.getDeclaredField("mHorizontalSpacing");

			mHorizontalSpacing.setAccessible(true);
			spacing = (Integer) mHorizontalSpacing.get(gv);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return spacing;
	}


}
