package com.daltaria.xiaoxin.cricle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Create a circle: its type, its place (from the places around the phone) and its introduction. */
public class CircleCreateCircleActivityTest extends CircleSteps {

    @Test
    public void aParentCreatesACircleAtAPlaceNearby() {
        login("u-parent-1");
        CircleMainActivity main = launch(CircleMainActivity.class);
        click(root(main), R.id.topbar_right_img);
        // the server says how many circles the user has: one, below the limit of five
        CircleCreateCircleActivity create = follow(main, CircleCreateCircleActivity.class);
        assertEquals(1, com.daltaria.xiaoxin.util.UserPreference.getInstance(app).getCreateCircle());

        type(root(create), R.id.circle_name_edittext, "周末亲子运动");
        click(root(create), R.id.circle_type_layout);
        Dialog types = dialogWith(R.id.listView);
        ListView list = (ListView) types.findViewById(R.id.listView);
        View row = list.getAdapter().getView(3, null, list);
        row.findViewById(R.id.text_label_view_layout).performClick();
        assertEquals("兴趣爱好", ((TextView) create.findViewById(R.id.circle_type_text)).getText().toString());

        click(root(create), R.id.circle_location_layout);
        Intent asked = nextStarted(create);
        CircleLocationSelectActivity places = launch(CircleLocationSelectActivity.class, asked);
        waitFor(() -> screenText(places).contains("东四北大街"));
        assertTrue(screenText(places).contains("实验小学"));
        ListView placeList = (ListView) places.findViewById(R.id.listview_location);
        // the first row of the list is its header
        placeList.performItemClick(null, 1, 1);
        assertTrue(places.isFinishing());
        assertEquals(10, shadowOf(places).getResultCode());
        shadowOf(create).receiveResult(asked, 10, delivered(shadowOf(places).getResultIntent()));
        assertEquals("实验小学", ((TextView) create.findViewById(R.id.circle_location_text)).getText().toString());

        type(root(create), R.id.circle_desc_edittext, "周末一起带孩子运动");
        click(root(create), R.id.topbar_right_text);
        waitForToast("圈子创建成功");
        assertTrue(create.isFinishing());

        JSONObject made = circleNamed("周末亲子运动");
        assertEquals("u-parent-1", made.optString("creator"));
        assertEquals("兴趣爱好", made.optString("groupKey"));
        assertEquals("周末一起带孩子运动", made.optString("groupDesc"));
        assertEquals("实验小学", made.optString("groupArea"));
        assertEquals("39.9289", made.optString("slat"));
        JSONArray members = made.optJSONArray("members");
        assertEquals(1, members.length());
        assertEquals(2, com.daltaria.xiaoxin.util.UserPreference.getInstance(app).getCreateCircle());
    }

    @Test
    public void aCircleNeedsANameATypeAPlaceAndAnIntroduction() {
        login("u-parent-1");
        int posted = postsTo("api/v2/groups");
        CircleCreateCircleActivity create = launch(CircleCreateCircleActivity.class);
        click(root(create), R.id.topbar_right_text);
        waitForToast("请输入圈子名称");
        type(root(create), R.id.circle_name_edittext, "没有类型的圈子");
        click(root(create), R.id.topbar_right_text);
        waitForToast("请选择圈子类型");
        assertEquals(posted, postsTo("api/v2/groups"));
        assertNull(circleNamed("没有类型的圈子"));
    }

    @Test
    public void theMainScreenRefusesASixthCircle() {
        login("u-teacher-1");
        for (int i = 0; i < 4; i++) {
            addCircleOf("u-teacher-1", "老师的圈子" + i);
        }
        CircleMainActivity main = launch(CircleMainActivity.class);
        click(root(main), R.id.topbar_right_img);
        waitForToast("你创建的圈子已达上限，不能再创建");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theServerRefusesASixthCircleToo() {
        login("u-teacher-1");
        for (int i = 0; i < 4; i++) {
            addCircleOf("u-teacher-1", "老师的圈子" + i);
        }
        CircleCreateCircleActivity create = launch(CircleCreateCircleActivity.class);
        type(root(create), R.id.circle_name_edittext, "第六个圈子");
        click(root(create), R.id.circle_type_layout);
        ListView list = (ListView) dialogWith(R.id.listView).findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.text_label_view_layout).performClick();
        Intent place = new Intent();
        place.putExtra("lat", "39.9289");
        place.putExtra("lng", "116.4164");
        place.putExtra("address", "实验小学");
        place.putExtra("city", "北京市");
        click(root(create), R.id.circle_location_layout);
        shadowOf(create).receiveResult(nextStarted(create), 10, place);
        type(root(create), R.id.circle_desc_edittext, "第六个");
        click(root(create), R.id.topbar_right_text);
        waitForToast("你创建的圈子已达上限，不能再创建");
        assertNull(circleNamed("第六个圈子"));
        assertTrue(!create.isFinishing());
    }

    private static void addCircleOf(String userId, String name) {
        try {
            JSONObject c = new JSONObject(circle("g-3").toString());
            c.put("id", "g-x-" + name);
            c.put("groupName", name);
            c.put("creator", userId);
            c.put("members", new JSONArray().put(new JSONObject().put("userId", userId).put("createTime", "2024-09-01 00:00:00")));
            server.store().table("circles").put(c);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
