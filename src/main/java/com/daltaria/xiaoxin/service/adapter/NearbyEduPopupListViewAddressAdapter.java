package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;

import com.daltaria.xiaoxin.model.Area;

/**
 * 区域弹窗列表（当前城市的各区），高亮选中的一行。
 */
public class NearbyEduPopupListViewAddressAdapter extends NearbyEduPopupListAdapter<Area> {

    /**
     * A null array gives an empty list.
     */
    public NearbyEduPopupListViewAddressAdapter(Context context, Area[] data) {
        super(context, data);
    }

    @Override
    String getText(Area area) {
        // Each row shows the area's name.
        return area.areaName;
    }

    /** Replaces the areas without refreshing; the caller notifies the list. */
    public void setData(Area[] data) {
        this.data = data;
    }
}
