package com.daltaria.xiaoxin.service.reportsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The parent manages the children's safety cards from the safety report: unbinds the
 * card, binds a new one to 王小明; the rules of binding (fields to fill, a card of another school,
 * a card bound already, a child who has a card).
 */
public class ManageCardActivityTest extends SafetySteps {

    /** 王小明 has his seed card 53228075 and no other. */
    @Before
    public void seedCard() {
        removeRows("safetyBinds", "studentId", "st-1");
        addRow("safetyBinds", "{\"id\":\"bind-1\",\"studentId\":\"st-1\",\"schoolId\":\"s-1\",\"cardId\":\"53228075\","
                + "\"remark\":\"王小明\",\"userId\":\"u-parent-1\",\"createTime\":\"2024-09-01 09:00:00\"}");
    }

    private ManageCardActivity openManage() {
        IndexActivity index = loginAs(PARENT_PHONE);
        NewReportSafetyActivity report = openService(index, string(R.string.report_safety), NewReportSafetyActivity.class);
        report.findViewById(R.id.topbar_right_text).performClick();
        ManageCardActivity manage = follow(report, ManageCardActivity.class);
        waitForScreen(manage, "53228075");
        return manage;
    }

    @Test
    public void theParentUnbindsTheCardAndBindsANewOne() {
        ManageCardActivity manage = openManage();
        ListView list = (ListView) manage.findViewById(R.id.card_manage);
        View row = rowWith(list, "53228075");
        assertTrue(screenText(manage).contains("王小明"));
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        Dialog menu = latestDialog();
        menu.findViewById(R.id.system_notification_delete).performClick();
        waitForToast("解除绑定成功！");
        assertNull(store().find("safetyBinds", "cardId", "53228075"));
        waitFor(() -> manage.findViewById(R.id.nodata_child_manage).getVisibility() == View.VISIBLE);

        manage.findViewById(R.id.topbar_right_img).performClick();
        BoundsChildsActivity bind = follow(manage, BoundsChildsActivity.class);
        bind.findViewById(R.id.chooseChild).performClick();
        assertEquals("实验小学-王小明", ((TextView) bind.findViewById(R.id.childname)).getText().toString());
        ((EditText) bind.findViewById(R.id.relative_child)).setText("王小明");
        ((EditText) bind.findViewById(R.id.card_number)).setText("053228077");
        waitForToast("卡号首位数字不能为0");
        assertEquals("53228077", ((EditText) bind.findViewById(R.id.card_number)).getText().toString());
        bind.findViewById(R.id.finish).performClick();
        Dialog done = resultDialog();
        assertTrue(dialogText(done).contains("绑定成功！"));
        JSONObject bound = store().find("safetyBinds", "cardId", "53228077");
        assertEquals("st-1", bound.optString("studentId"));
        assertEquals("王小明", bound.optString("remark"));
        done.findViewById(R.id.btnSure_bounds).performClick();
        returnTo(manage, bind);
        waitForScreen(manage, "53228077");
    }

    /** The dialog with the bind's result, once it shows. */
    private static Dialog resultDialog() {
        final Dialog[] d = new Dialog[1];
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(R.id.btnSure_bounds) != null);
        return d[0];
    }

    private BoundsChildsActivity bindScreen() {
        loginAs(PARENT_PHONE);
        return launch(BoundsChildsActivity.class);
    }

    private String bindFails(BoundsChildsActivity bind, String card) {
        ((EditText) bind.findViewById(R.id.card_number)).setText(card);
        bind.findViewById(R.id.finish).performClick();
        Dialog d = resultDialog();
        String text = dialogText(d);
        d.findViewById(R.id.btnSure_bounds).performClick();
        assertTrue(!bind.isFinishing());
        return text;
    }

    @Test
    public void theRulesOfBinding() {
        BoundsChildsActivity bind = bindScreen();
        bind.findViewById(R.id.finish).performClick();
        waitForToast("请选择绑定对象");
        bind.findViewById(R.id.chooseChild).performClick();
        bind.findViewById(R.id.finish).performClick();
        waitForToast("请填写持卡人");
        ((EditText) bind.findViewById(R.id.relative_child)).setText("王小明");
        bind.findViewById(R.id.finish).performClick();
        waitForToast("请填写卡号");

        assertTrue(bindFails(bind, "88000001").contains("非法卡号,无法绑定"));
        assertTrue(bindFails(bind, "53228076").contains("绑定失败，此卡可能已经被绑定！"));
        assertTrue(bindFails(bind, "53228078").contains("您的孩子已经绑定了平安卡，不能继续绑定"));
        assertNull(store().find("safetyBinds", "cardId", "53228078"));
    }
}
