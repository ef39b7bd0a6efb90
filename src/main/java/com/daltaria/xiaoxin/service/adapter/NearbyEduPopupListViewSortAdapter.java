package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;

/**
 * 排序弹窗列表（离我最近、人气最高、评价最多），高亮选中的一行。
 */
public class NearbyEduPopupListViewSortAdapter extends NearbyEduPopupListAdapter<String> {

    public NearbyEduPopupListViewSortAdapter(Context context, String[] data) {
        super(context, data);
    }

    @Override
    String getText(String sort) {
        // The sort labels are shown exactly as passed in.
        return sort;
    }
}
