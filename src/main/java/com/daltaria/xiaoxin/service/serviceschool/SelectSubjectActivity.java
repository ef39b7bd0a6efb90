package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Intent;

import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.util.CommonTools;

import java.util.ArrayList;

/**
 * 发布作业时选择科目：extra "clazzs" 为老师任教的班级（各带科目），同一科目只列一次；
 * "flag" 为已选科目在列表里的位置（-1 没有选）。确定后以结果码 20 带回 "subjectName"、"subjectId"、"flag"。
 * list 里每个科目一项，科目名放在 className 里给列表显示
 */
public class SelectSubjectActivity extends SelectListActivity {

    /**
     * Position of the chosen subject in list, or -1 when none is chosen; at most one subject is
     * selected at a time.
     */
    private int flag = -1;

    public SelectSubjectActivity() {
        super("SelectSubjectActivity");
    }

    @Override
    protected String getTitleText() {
        return "选择科目";
    }

    @Override
    void confirm() {
        if (flag == -1) {
            CommonTools.showToast(this, "请选择科目");
        } else {
            Clazz subject = list.get(flag);
            Intent intent = new Intent();
            intent.putExtra("subjectName", subject.subjectName);
            intent.putExtra("subjectId", subject.subjectId);
            intent.putExtra("flag", flag);
            setResult(20, intent);
            finish();
        }
    }

    @Override
    void initList() {
        ArrayList<Clazz> clazzs = (ArrayList<Clazz>) getIntent().getSerializableExtra("clazzs");
        if (clazzs != null) {
            for (Clazz clazz : clazzs) {
                // Classes without a subject are skipped. A subject taught in several classes is
                // listed once, matched by subjectId.
                if (CommonTools.isEmpty(clazz.subjectId) || contains(clazz.subjectId)) {
                    continue;
                }
                Clazz subject = new Clazz();
                subject.subjectId = clazz.subjectId;
                subject.subjectName = clazz.subjectName;
                // The list row shows className, so the subject name is copied there as well.
                subject.className = clazz.subjectName;
                list.add(subject);
            }
        }
        flag = getIntent().getIntExtra("flag", -1);
        // A stored position past the end of the deduplicated list is dropped, so it cannot index
        // out of range.
        if (flag >= list.size()) {
            flag = -1;
        }
        if (flag != -1) {
            list.get(flag).isSelected = true;
        }
    }

    @Override
    void onItemClick(int position) {
        // Clear the previous mark first so only one row stays selected.
        if (flag != -1) {
            list.get(flag).isSelected = false;
        }
        list.get(position).isSelected = true;
        flag = position;
        adapter.notifyDataSetChanged();
    }

    private boolean contains(String subjectId) {
        for (Clazz subject : list) {
            if (subjectId.equals(subject.subjectId)) {
                return true;
            }
        }
        return false;
    }
}
