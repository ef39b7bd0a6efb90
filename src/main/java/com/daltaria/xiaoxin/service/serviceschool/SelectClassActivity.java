package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Intent;
import android.text.TextUtils;

import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.util.CommonTools;

import java.util.ArrayList;

/**
 * 发布作业时选择班级（可多选）：extra "clazzs" 为所选科目下的班级，"flags" 为已选班级在列表里的位置，
 * 以 ";" 分隔。确定后以结果码 30 带回 "classtNames"（以“、”分隔）、"classtIds" 和 "flags"（都以 ";" 分隔）
 */
public class SelectClassActivity extends SelectListActivity {

    public SelectClassActivity() {
        super("SelectClassActivity");
    }

    @Override
    void initList() {
        ArrayList<Clazz> clazzs = (ArrayList<Clazz>) getIntent().getSerializableExtra("clazzs");
        if (clazzs != null) {
            list = clazzs;
        }
        for (Clazz clazz : list) {
            clazz.isSelected = false;
        }
        String flags = getIntent().getStringExtra("flags");
        if (!TextUtils.isEmpty(flags)) {
            for (String flag : flags.split(";")) {
                try {
                    int position = Integer.parseInt(flag.trim());
                    if (position >= 0 && position < list.size()) {
                        list.get(position).isSelected = true;
                    }
                } catch (NumberFormatException e) {
                    // 不是位置的项不管
                }
            }
        }
    }

    @Override
    void onItemClick(int position) {
        Clazz clazz = list.get(position);
        clazz.isSelected = !clazz.isSelected;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTitleText() {
        return "选择班级";
    }

    @Override
    void confirm() {
        StringBuilder names = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        StringBuilder flags = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            Clazz clazz = list.get(i);
            if (clazz.isSelected) {
                names.append(names.length() > 0 ? "、" : "").append(clazz.className);
                ids.append(ids.length() > 0 ? ";" : "").append(clazz.classId);
                flags.append(flags.length() > 0 ? ";" : "").append(i);
            }
        }
        if (flags.length() == 0) {
            CommonTools.showToast(this, "请选择班级");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("classtNames", names.toString());
        intent.putExtra("classtIds", ids.toString());
        intent.putExtra("flags", flags.toString());
        setResult(30, intent);
        finish();
    }
}
