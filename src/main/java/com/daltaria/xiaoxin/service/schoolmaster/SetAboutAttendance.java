/*
 * Shows the activity_set_about_attendance layout and nothing more; the view lookup and setup hooks
 * have empty bodies and onCreate calls neither of them.
 */
package com.daltaria.xiaoxin.service.schoolmaster;

import android.os.Bundle;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;

public class SetAboutAttendance extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_about_attendance);
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initView() {

    }
}
