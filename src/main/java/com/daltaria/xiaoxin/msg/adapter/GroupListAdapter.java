/*
 * Supplies list rows for a list of Clazz entries, inflating grouplist_item once per new view and
 * keeping its child views in a ViewWrepper tag for reuse. getView hides the left block for entries
 * with an empty className and shows the name otherwise, and it shows a count line under the final
 * row only. The fields pic, name, item_left and tv_num hold the views of the row being bound, so
 * they are only meaningful during a getView call.
 */
package com.daltaria.xiaoxin.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Clazz;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * Held by reference from the constructor; getCount and getView read it directly on every call.
     */
    private ArrayList<Clazz> list;
    ImageView pic;
    TextView name;
    RelativeLayout item_left;
    TextView tv_num;
    private View iv_line;

    public GroupListAdapter(ArrayList<Clazz> list, Context ctx) {
        this.ctx = ctx;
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
        Clazz item = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.grouplist_item, null);
            pic = (ImageView) convertView.findViewById(R.id.item_avatar);
            name = (TextView) convertView.findViewById(R.id.item_nickname);
            item_left = (RelativeLayout) convertView
                    .findViewById(R.id.item_left);
            tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            iv_line = convertView.findViewById(R.id.iv_line);
            // The tag lets a recycled row skip the findViewById lookups, as the else branch does.
            convertView.setTag(new ViewWrepper(name, pic, item_left, tv_num, iv_line));
        } else {
            ViewWrepper wrepper = (ViewWrepper) convertView.getTag();
            name = wrepper.name;
            pic = wrepper.pic;
            item_left = wrepper.item_left;
            tv_num = wrepper.tv_num;
        }
        // className must be non-null; an empty string hides the whole left block instead of
        // showing a blank name.
        if(list.get(position).className.equals("")){
            item_left.setVisibility(View.GONE);
        } else {
            item_left.setVisibility(View.VISIBLE);
            name.setText(list.get(position).className);
        }

        // The group count is shown only below the last item
        if (list.size() == position + 1) {
            // With 3 items only position 2 passes 3 == 2 + 1, so the text is the list size, 3,
            // followed by a fixed suffix.
            tv_num.setVisibility(View.VISIBLE);
            tv_num.setText(list.size() + "个班级群聊");
        } else {
            // A recycled view may come from the last row, so every other row has to hide the count
            // explicitly.
            tv_num.setVisibility(View.GONE);
        }

        if (item.role.equals("open")) {
            pic.setImageResource(R.mipmap.clazzicon);
        } else {
            pic.setImageResource(R.mipmap.clazzicon);
        }

        return convertView;
    }

    /**
     * Holder stored as the row's tag; getView reads its private fields directly, since it sits in
     * the same outer class.
     */
    static class ViewWrepper {
        private TextView name;
        private ImageView pic;
        private TextView tv_num;
        private RelativeLayout item_left;
        private View iv_line;

        public ViewWrepper(TextView name, ImageView pic,
                           RelativeLayout item_left, TextView tv_num, View iv_line) {
            super();
            this.name = name;
            this.pic = pic;
            this.item_left = item_left;
            this.tv_num = tv_num;
            this.iv_line = iv_line;
        }


    }
}
