package com.daltaria.xiaoxin.service.serviceschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;

import org.junit.Test;

/** The e-school pages: the page of the school of the user's class. */
public class ESchoolTest extends SchoolSteps {

    @Test
    public void aParentOpensTheSchoolsPage() {
        loginAs(PARENT_PHONE);
        ESchoolActivity eschool = open(ESchoolActivity.class);
        assertTrue(screenText(eschool).contains("实验小学"));
        WebView web = (WebView) eschool.findViewById(R.id.myWebView);
        assertEquals(Global.EschoolUrl + "schoolId=s-1", shadowOf(web).getLastLoadedUrl());
    }
}
