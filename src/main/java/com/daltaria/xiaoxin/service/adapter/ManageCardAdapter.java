package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.ChildBoundsInfo;

import java.util.List;

/**
 * 已绑定的孩子和他们的卡：一行显示孩子姓名、卡号和备注。
 */
public class ManageCardAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChildBoundsInfo> dataList;

    public ManageCardAdapter(Context mContext, List<ChildBoundsInfo> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // dataList must not be null.
        return dataList.size();
    }

    @Override
    public ChildBoundsInfo getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null parent, the root layout_ attributes are not applied. There is no holder,
            // so the three lookups run on every bind.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_manage_card, null);
        }
        // All three fields are set on every bind so that recycled rows show only this child's
        // card.
        ChildBoundsInfo info = dataList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_card_stuname)).setText(info.stuName);
        ((TextView) convertView.findViewById(R.id.tv_card_id)).setText(info.cardId);
        ((TextView) convertView.findViewById(R.id.tv_card_remark)).setText(info.remark);
        return convertView;
    }
}
