package com.daltaria.xiaoxin.service.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.view.CustomListView;

import org.junit.Test;

/** My cards and coupons, opened from the 我 tab's 学习卡 entry (extra from=myself). */
public class MyCardActivityTest extends OnlineSteps {

    private MyCardActivity openCards() {
        IndexActivity index = loginAs("13800000001");
        MyCardActivity cards = openFromMine(index, R.id.layout_card, MyCardActivity.class);
        waitForText(cards, "输入卡券码");
        return cards;
    }

    /** Types a card code into the dialog that the list's first row opens, and verifies it. */
    private static void enterCode(MyCardActivity cards, String code) {
        clickRow((ListView) cards.findViewById(R.id.lv_mycard), 1);
        dialogWith("验证");
        CustomAlertDialog.getInstance().getTv_title().setText(code);
        clickInDialog("验证");
    }

    /** A school's card code becomes the parent's card and is listed. */
    @Test
    public void parentAddsACardByItsCode() {
        MyCardActivity cards = openCards();
        enterCode(cards, "XX2024A001");

        waitForText(cards, "宝宝在线");
        waitForText(cards, "实验小学");
        assertEquals(PARENT, store().find("cardCoupons", "cardCoupons", "XX2024A001").optString("userId"));
    }

    /** Codes that are unknown, expired or of another school are refused with the reason. */
    @Test
    public void wrongCodesAreRefused() {
        MyCardActivity cards = openCards();
        enterCode(cards, "NO-SUCH-CODE");
        dialogWith("该卡券不存在");
        CustomAlertDialog.getInstance().getTv_title().setText("XX2023B001");
        clickInDialog("验证");
        dialogWith("该卡券已失效");
        CustomAlertDialog.getInstance().getTv_title().setText("XX2024C001");
        clickInDialog("验证");
        dialogWith("该卡券与所在的学校不匹配");
        assertEquals("", store().find("cardCoupons", "cardCoupons", "XX2024C001").optString("userId"));
    }

    /** A tap on the loading row under the cards, while the next page loads, leaves the list as it is. */
    @Test
    public void tappingTheLoadingRowKeepsTheCards() throws Exception {
        // the parent already holds the school's card
        synchronized (store()) {
            store().find("cardCoupons", "cardCoupons", "XX2024A001").put("userId", PARENT);
        }
        MyCardActivity cards = openCards();
        waitForText(cards, "宝宝在线");
        CustomListView list = (CustomListView) cards.findViewById(R.id.lv_mycard);
        shadowOf(list).populateItems();
        // the user's scroll comes to rest on the last card: the loading row is added, the next page asked for
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, list.getFooterViewsCount());
        clickRow(list, list.getCount() - 1);
        waitFor(() -> list.getFooterViewsCount() == 0);
        waitForText(cards, "宝宝在线");
    }
}
