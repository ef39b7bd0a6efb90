package com.daltaria.xiaoxin.service.online;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.daltaria.xiaoxin.R;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.Store;

/** A child's baby-online services, opened from the watch screen's top-right button. */
public class BabyOnlineServiceActivityTest extends OnlineSteps {

    private BabyOnlineServiceActivity openServices() {
        BabyOnlineWatchActivity watch = launch(BabyOnlineWatchActivity.class);
        waitForText(watch, "一年级1班");
        watch.findViewById(R.id.topbar_right_img).performClick();
        return follow(watch, BabyOnlineServiceActivity.class);
    }

    /** The parent sees the class's service, not opened, with its price type and opening hours; 马上开通 leads to payment. */
    @Test
    public void parentSeesTheClassServiceAndOpensIt() {
        login(PARENT);
        BabyOnlineServiceActivity services = openServices();
        waitForText(services, "一年级1班");
        waitForText(services, "您尚未开通该班级直播服务");
        waitForText(services, "月收");
        waitForText(services, "08:00~11:30");

        clickText(services, "马上开通");
        Intent pay = nextStarted(services);
        assertEquals(VipPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("k-1", pay.getStringExtra("invitedCode"));
        assertEquals("st-1", pay.getStringExtra("childid"));
    }

    /** The school's principal sees the service of a class in the school. */
    @Test
    public void thePrincipalSeesTheSchoolsClasses() {
        login("u-principal-1");
        BabyOnlineServiceActivity services = openServices();
        waitForText(services, "一年级1班");
        waitForText(services, "月收");
    }

    /** An opening that ran out shows as expired, to be renewed. */
    @Test
    public void anExpiredOpeningIsToBeRenewed() {
        JSONObject open = new JSONObject();
        Store.put(open, "userId", PARENT);
        Store.put(open, "classId", "k-1");
        Store.put(open, "endTime", "2024-09-01");
        store().table("liveOpens").put(open);
        login(PARENT);
        BabyOnlineServiceActivity services = openServices();
        waitForText(services, "您开通的该班级直播服务已过期");
        waitForText(services, "去续费");
    }
}
