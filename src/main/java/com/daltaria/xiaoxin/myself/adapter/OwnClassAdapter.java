/*
 * Lists the classes the user belongs to, one row each with the class name and the user's role in
 * that class. Role is decided in order: group owner when owner is the string "true", parent when
 * subjectId is empty, and otherwise teacher of subjectName. The divider image is hidden only on
 * the final row.
 */
package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.util.CommonTools;

import java.util.ArrayList;

public class OwnClassAdapter extends BaseAdapter {

    Context context;
    /**
     * Used by reference, so it must be non-null. getCount reads its size directly.
     */
    ArrayList<Clazz> clazzs;

    public OwnClassAdapter(Context context,
                           ArrayList<Clazz> clazzs) {
        this.context = context;
        this.clazzs = clazzs;
    }

    public int getCount() {
        return clazzs.size();
    }

    public Object getItem(int position) {
        return clazzs.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The item is read before the inflate-or-reuse branch, and both branches use it.
        Clazz c = clazzs.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.class_own_item, null);
            holder = new ViewHolder();
            holder.tv_classname = (TextView) convertView.findViewById(R.id.tv_classname);
            holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
            holder.img_under_line= (ImageView) convertView.findViewById(R.id.img_under_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_classname.setText(c.className);
        // The comparison is written as "true".equals, so a null owner counts as not owner without
        // throwing. The owner check takes precedence over any subject.
        if ("true".equals(c.owner)) {//该班级是否拥有
            holder.create_time.setText("身份：群主");
        } else if (CommonTools.isEmpty(c.subjectId)) {//如果科目ID为空就是普通家长
            holder.create_time.setText("身份：家长");
        } else {//否则是教师
            holder.create_time.setText("身份：" + c.subjectName + "老师");
        }
        // Both visibilities are set because a recycled row that was last could otherwise keep its
        // divider hidden. With 3 classes, only position 2 hides it.
        if (position==clazzs.size()-1){
            holder.img_under_line.setVisibility(View.GONE);
        }else{
            holder.img_under_line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView tv_classname;
        public TextView create_time;
        public ImageView img_under_line;
    }

}
