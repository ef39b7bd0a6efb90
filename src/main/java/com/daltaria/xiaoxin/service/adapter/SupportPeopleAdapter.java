package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

/**
 * 已支持的人：每人一个头像
 */
public class SupportPeopleAdapter extends BaseAdapter {

    private Context context;
    /**
     * 头像地址，以 "/" 开头的路径补上服务器地址
     */
    private ArrayList<String> list;

    public SupportPeopleAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView header;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_support_people, null);
            header = (ImageView) convertView.findViewById(R.id.image_heard);
            // The tag holds the ImageView itself; no holder class is used.
            convertView.setTag(header);
        } else {
            header = (ImageView) convertView.getTag();
        }
        String pic = list.get(position);
        // An empty address shows the default head. The image is always set, so recycled rows never
        // keep an old avatar.
        if (CommonTools.isEmpty(pic)) {
            header.setImageResource(R.mipmap.default_head);
        } else {
            // Addresses starting with "http" (this also covers "https") are used as they are.
            // Others are prefixed, e.g. "/head/1.jpg" becomes Global.baseURL + "/head/1.jpg".
            LoadingImgUtil.loadimg(pic.startsWith("http") ? pic : Global.baseURL + pic, header, null, true);
        }
        return convertView;
    }
}
