package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Exam;

import java.util.ArrayList;

/**
 * 一次考试的各科成绩：科目、分数、班级平均分、班级最高分
 */
public class SubjectScoreAdapter extends BaseAdapter {
    private ArrayList<Exam> list;
    private Context context;

    public SubjectScoreAdapter(ArrayList<Exam> list, Context context) {
        // A null argument becomes a private empty list, so getCount never dereferences null.
        this.list = list == null ? new ArrayList<Exam>() : list;
        this.context = context;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.subject_score_item, parent, false);
            holder = new ViewHolder();
            holder.subject = (TextView) convertView.findViewById(R.id.subject);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            holder.average = (TextView) convertView.findViewById(R.id.average);
            holder.highest = (TextView) convertView.findViewById(R.id.highest);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Exam exam = list.get(position);
        holder.subject.setText(exam.subject);
        holder.score.setText(exam.s_score);
        // The labels are prefixed to the raw values, e.g. "平均" and 85 give "平均85".
        holder.average.setText("平均" + exam.s_ave_score);
        holder.highest.setText("最高" + exam.s_high_score);
        return convertView;
    }

    static class ViewHolder {
        TextView subject;
        TextView score;
        TextView average;
        TextView highest;
    }
}
