package com.daltaria.xiaoxin.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.ChildModle;
import com.daltaria.xiaoxin.util.CommonTools;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 本机文件按类型分组：文本、Word、Excel、PPT、PDF，组下是找到的文件
 */
public class FileLvAdapter extends BaseExpandableListAdapter {

    /**
     * Titles are taken by group index, so the files list must be in this order. Groups past PDF
     * get an empty title.
     */
    private static final String[] GROUPS = {"文本", "Word", "Excel", "PPT", "PDF"};

    private final Context context;
    private final List<List<ChildModle>> files;

    public FileLvAdapter(Context context, List<List<ChildModle>> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getGroupCount() {
        return files.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return files.get(groupPosition).size();
    }

    @Override
    public List<ChildModle> getGroup(int groupPosition) {
        return files.get(groupPosition);
    }

    @Override
    public ChildModle getChild(int groupPosition, int childPosition) {
        return files.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are positions and change whenever the lists change, so hasStableIds must stay false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file_group, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_group);
        String title = groupPosition < GROUPS.length ? GROUPS[groupPosition] : "";
        // Shows the group size, for example "Word(3)".
        name.setText(title + "(" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file_child, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView size = (TextView) convertView.findViewById(R.id.tv_size);
        File file = getChild(groupPosition, childPosition).getFile();
        name.setText(file.getName());
        // Takes the extension after the last dot. A name without a dot gives the whole name,
        // because lastIndexOf returns -1 and +1 makes it 0.
        int res = CommonTools.getFileImgResource(file.getName().substring(file.getName().lastIndexOf(".") + 1));
        // 0 means no icon matched the type, so the image is left as it is.
        if (res != 0) {
            icon.setImageResource(res);
        }
        long length = file.length();
        // Below 1 MB show KB, for example 1536 bytes gives 1.50KB. From 1 MB up show MB, for
        // example 3145728 bytes gives 3.00MB.
        if (length < 1024 * 1024) {
            size.setText(new DecimalFormat("0.00").format(length / 1024D) + "KB");
        } else {
            size.setText(new DecimalFormat("0.00").format(length / 1024D / 1024D) + "MB");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
