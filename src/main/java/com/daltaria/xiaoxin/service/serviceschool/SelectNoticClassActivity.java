package com.daltaria.xiaoxin.service.serviceschool;

/**
 * 发布通知时选择班级（可多选）：和发布作业的选择班级一样，extra "clazzs" 和 "flags"，
 * 确定后以结果码 30 带回 "classtNames"、"classtIds"、"flags"
 */
public class SelectNoticClassActivity extends SelectClassActivity {

    /**
     * Only the title differs from the homework class picker; the extras and result code are
     * inherited unchanged.
     */
    @Override
    protected String getTitleText() {
        return "选择通知班级";
    }
}
