package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Student;
import com.daltaria.xiaoxin.util.CommonTools;

import java.util.ArrayList;

/**
 * 作业完成情况里的学生列表：学生姓名，完成的显示完成时间，没完成的显示“未完成”
 */
public class AllStudentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Student> students;

    public AllStudentAdapter(Context context, ArrayList<Student> students) {
        this.context = context;
        this.students = students;
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getItem and getView still expect a non-null list.
        return students == null ? 0 : students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with false applies the row's layout params without attaching the
            // row.
            convertView = LayoutInflater.from(context).inflate(R.layout.allstudent_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.studentname);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Student student = students.get(position);
        holder.name.setText(student.studentName);
        if (CommonTools.isEmpty(student.finishTime)) {
            holder.state.setText("未完成");
            // Text and colour are set in both branches because rows are recycled and would
            // otherwise keep the previous student's state.
            holder.state.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            // Values of 16 or more characters keep characters 5 to 15, so "yyyy-MM-dd HH:mm…"
            // becomes "MM-dd HH:mm". Shorter values are shown whole.
            String time = student.finishTime.length() >= 16 ? student.finishTime.substring(5, 16) : student.finishTime;
            holder.state.setText(time + "完成");
            holder.state.setTextColor(context.getResources().getColor(R.color.grey));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView state;
    }
}
