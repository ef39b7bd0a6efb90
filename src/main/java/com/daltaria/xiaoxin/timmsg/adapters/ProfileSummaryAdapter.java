package com.daltaria.xiaoxin.timmsg.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.timmsg.model.ProfileSummary;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.List;

/**
 * 好友或群（班级）的列表：头像和名称
 */
public class ProfileSummaryAdapter extends ArrayAdapter<ProfileSummary> {

    private final int resourceId;

    public ProfileSummaryAdapter(Context context, int resource, List<ProfileSummary> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with the parent but not attached, so the row's XML layout params apply.
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ProfileSummary data = getItem(position);
        // Name and avatar are set on every bind because the holder is reused.
        viewHolder.name.setText(data.getName());
        // Without a URL the item's own drawable is shown. Any URL is always prefixed with
        // Global.baseURL.
        if (TextUtils.isEmpty(data.getAvatarUrl())) {
            viewHolder.avatar.setImageResource(data.getAvatarRes());
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + data.getAvatarUrl(), viewHolder.avatar, null, true);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
    }
}
