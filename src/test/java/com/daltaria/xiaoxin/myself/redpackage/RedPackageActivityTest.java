package com.daltaria.xiaoxin.myself.redpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.myself.mall.MallSteps;
import com.daltaria.xiaoxin.myself.mall.ScoreMallActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Red packets: a medal exchanged brings a cash red packet, which is opened into the balance. */
public class RedPackageActivityTest extends MallSteps {

    private static List<JSONObject> bonuses() {
        return store().findAll("bonuses", "userId", TEACHER);
    }

    @Test
    public void aMedalBringsARedPacketThatIsOpenedIntoTheBalance() {
        IndexActivity index = loginAs("13800000002");
        giveScore(60);
        ScoreMallActivity mall = openMall(index);
        int had = bonuses().size();
        android.view.ViewGroup medals = (android.view.ViewGroup) mall.findViewById(R.id.medal_gridview);
        waitFor(() -> medals.getChildCount() > 0);
        medals.getChildAt(0).findViewById(R.id.exchange_tow).performClick();
        clickInDialog("确认");
        dialogWith("兑换成功，点击查看");
        assertEquals(had + 1, bonuses().size());

        RedPackageActivity packets = openFromMine(index, R.id.layout_redpackage, RedPackageActivity.class);
        ListView list = (ListView) packets.findViewById(R.id.redpackage_list);
        // the list's count holds its pull-to-refresh head from the start: wait for the packet's row
        waitFor(() -> {
            org.robolectric.Shadows.shadowOf(list).populateItems();
            return screenText(packets).contains("￥1");
        });
        double before = money();
        View unopened = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.layout_red) != null && row.findViewById(R.id.layout_red).getVisibility() == View.VISIBLE) {
                unopened = row;
            }
        }
        unopened.findViewById(R.id.receive_layout).performClick();
        dialogWith("恭喜您获得1.0元红包！");
        assertEquals(before + 1, money(), 0.001);
        JSONObject opened = bonuses().get(bonuses().size() - 1);
        assertEquals("1", opened.optString("status"));
    }

    @Test
    public void noRedPacketYetSaysSo() {
        loginAs("13800000004");
        RedPackageActivity packets = launch(RedPackageActivity.class);
        waitForToast("您还没有红包");
        assertEquals(View.VISIBLE, packets.findViewById(R.id.no_data).getVisibility());
    }
}
