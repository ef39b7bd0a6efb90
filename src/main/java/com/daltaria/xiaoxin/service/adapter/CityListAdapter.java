package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Area;
import com.daltaria.xiaoxin.model.AreaMap;
import com.daltaria.xiaoxin.view.PinnedSectionListView;

/**
 * 城市列表：areaMap.datas 里字母行（String，吸顶）和城市行（Area）交替排列。
 */
public class CityListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * View types must lie in the range 0 to getViewTypeCount() - 1.
     */
    private static final int TYPE_CITY = 0;
    private static final int TYPE_LETTER = 1;

    private AreaMap areaMap;
    private Context context;

    public CityListAdapter(AreaMap areaMap, Context context) {
        this.areaMap = areaMap;
        this.context = context;
    }

    @Override
    public int getCount() {
        return areaMap.datas.size();
    }

    @Override
    public Object getItem(int position) {
        return areaMap.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an Area counts as a letter row and is pinned.
        return areaMap.datas.get(position) instanceof Area ? TYPE_CITY : TYPE_LETTER;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_LETTER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = areaMap.datas.get(position);
        boolean city = item instanceof Area;
        // ListView recycles views by view type, so a recycled convertView already has the layout
        // that matches this row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(city ? R.layout.item_city_list : R.layout.item_city_letter, null);
        }
        TextView tv = (TextView) convertView.findViewById(city ? R.id.tv_city_name : R.id.tv_city_letter);
        // Letter rows show String.valueOf(item), which prints "null" for a null entry.
        tv.setText(city ? ((Area) item).areaName : String.valueOf(item));
        return convertView;
    }
}
