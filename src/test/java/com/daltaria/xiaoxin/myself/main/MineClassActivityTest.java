package com.daltaria.xiaoxin.myself.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.myself.MyselfSteps;

import org.junit.Test;

/** My classes, my courseware, a message. */
public class MineClassActivityTest extends MyselfSteps {

    @Test
    public void aParentSeesTheClassJoined() {
        IndexActivity index = loginAs("13800000001");
        MineClassActivity classes = openFromMine(index, R.id.layout_class, MineClassActivity.class);
        String text = screenText(classes);
        assertTrue(text, text.contains("一年级1班"));
        assertTrue(text.contains("实验小学"));
        assertTrue(text.contains("王小明(家长)"));
        assertEquals(View.GONE, classes.findViewById(R.id.ownclass).getVisibility());
    }

    @Test
    public void aTeacherSeesTheClassesTaught() {
        IndexActivity index = loginAs("13800000002");
        MineClassActivity classes = openFromMine(index, R.id.layout_class, MineClassActivity.class);
        String text = screenText(classes);
        assertTrue(text, text.contains("一年级1班"));
        assertTrue(text.contains("语文(教师)"));
        assertTrue(text.contains("二年级2班"));
        assertTrue(text.contains("数学(教师)"));
        // no open class
        assertEquals(View.GONE, classes.findViewById(R.id.ownclass).getVisibility());
    }

    @Test
    public void noCoursewareDownloadedShowsTheEmptyPicture() {
        IndexActivity index = loginAs("13800000001");
        MyCourseFileActivity files = openFromMine(index, R.id.layout_course, MyCourseFileActivity.class);
        waitFor(() -> files.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, files.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void theMessageScreenOpens() {
        loginAs("13800000001");
        InformationActivity info = launch(InformationActivity.class);
        assertTrue(screenText(info).contains("查看消息"));
        ListView list = (ListView) info.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
