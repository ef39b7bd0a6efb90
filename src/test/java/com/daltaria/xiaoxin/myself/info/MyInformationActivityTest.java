package com.daltaria.xiaoxin.myself.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.myself.MyselfSteps;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.Store;

/** My profile: name, avatar, region, QR card. */
public class MyInformationActivityTest extends MyselfSteps {

    /** The guest (who may edit name and region) has completed the region before. */
    private IndexActivity loginAsGuest() {
        JSONObject guest = store().user(GUEST);
        Store.put(guest, "provinceId", "p-11");
        Store.put(guest, "provinceName", "北京市");
        Store.put(guest, "cityId", "c-1101");
        Store.put(guest, "cityName", "北京市");
        Store.put(guest, "districtId", "d-110105");
        Store.put(guest, "districtName", "朝阳区");
        return loginAs("13800000003");
    }

    @Test
    public void theProfileShowsTheUserAndItsQrCard() {
        IndexActivity index = loginAs("13800000001");
        MyInformationActivity info = openFromMine(index, R.id.layout_top, MyInformationActivity.class);
        String text = screenText(info);
        assertTrue(text, text.contains("王芳"));
        assertTrue(text.contains("13800000001"));
        assertTrue(text.contains("100001"));
        assertTrue(text.contains("北京市-北京市-东城区"));
        // a parent's name is set by the school: no arrow to edit it
        assertEquals(View.GONE, info.findViewById(R.id.img_next_name).getVisibility());
        assertNotNull(((ImageView) info.findViewById(R.id.img_QR)).getDrawable());

        click(info, R.id.layout_QR);
        MyQRActivity qr = follow(info, MyQRActivity.class);
        assertTrue(screenText(qr).contains("王芳"));
        assertTrue(screenText(qr).contains("北京市.北京市"));
        assertNotNull(((ImageView) qr.findViewById(R.id.img_QR)).getDrawable());
    }

    @Test
    public void theGuestChangesTheName() {
        IndexActivity index = loginAsGuest();
        MyInformationActivity info = openFromMine(index, R.id.layout_top, MyInformationActivity.class);
        assertEquals(View.VISIBLE, info.findViewById(R.id.img_next_name).getVisibility());
        click(info, R.id.layout_name);
        UpdateNameActivity update = follow(info, UpdateNameActivity.class);
        assertEquals("赵敏", ((android.widget.EditText) update.findViewById(R.id.et_name)).getText().toString());
        typeInto(update, R.id.et_name, "赵小敏");
        update.findViewById(R.id.topbar_right_text).performClick();
        waitFor(update::isFinishing);
        assertEquals("赵小敏", store().user(GUEST).optString("fullName"));
        // the profile shows the new name
        deliverResult(info, update);
        waitFor(() -> screenText(info).contains("赵小敏"));
    }

    @Test
    public void anEmptyNameIsNotSent() {
        IndexActivity index = loginAsGuest();
        MyInformationActivity info = openFromMine(index, R.id.layout_top, MyInformationActivity.class);
        click(info, R.id.layout_name);
        UpdateNameActivity update = follow(info, UpdateNameActivity.class);
        click(update, R.id.delete);
        int posts = store().posts().size();
        update.findViewById(R.id.topbar_right_text).performClick();
        waitForToast(update.getString(R.string.inputname));
        assertEquals(posts, store().posts().size());
        assertTrue(!update.isFinishing());
    }
}
