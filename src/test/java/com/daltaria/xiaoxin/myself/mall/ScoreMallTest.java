package com.daltaria.xiaoxin.myself.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.fragment.IndexActivity;
import com.daltaria.xiaoxin.model.Goods;
import com.daltaria.xiaoxin.myself.MyselfSteps;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** The score mall: products, detail, confirm an order, orders and order detail. */
public class ScoreMallTest extends MallSteps {

    @Test
    public void aBookIsExchangedForScoreAndItsOrderListed() {
        IndexActivity index = loginAs("13800000001");
        giveScore(500);
        ScoreMallActivity mall = openMall(index);
        int before = score();
        ProductDetailActivity detail = openProduct(mall, "儿童绘本");
        assertEquals("儿童绘本", ((Goods) detail.getIntent().getSerializableExtra("currentgood")).name);
        click(detail, R.id.tv_exchange);
        clickInDialog("确认");
        ConfirmOrderActivity confirm = follow(detail, ConfirmOrderActivity.class);
        assertTrue(screenText(confirm).contains("200积分"));
        typeInto(confirm, R.id.et_name, "王芳");
        typeInto(confirm, R.id.et_phone_number, "13800000001");
        typeInto(confirm, R.id.et_jie_dao, "和平里大街1号");
        typeInto(confirm, R.id.et_bei_zhu, "周末送");
        click(confirm, R.id.tv_confirm);
        ProductPaySuccessActivity success = follow(confirm, ProductPaySuccessActivity.class);

        // the score went down by the price and the order is the server's
        assertEquals(before - 200, score());
        List<JSONObject> orders = store().findAll("physicalOrders", "f_user_id", PARENT);
        JSONObject order = orders.get(orders.size() - 1);
        assertEquals("儿童绘本", order.optString("s_product_name"));
        assertTrue(order.optString("s_user_addr").endsWith("和平里大街1号"));
        // the mall, told by the success screen, shows the stock one less
        waitFor(() -> ((java.util.List<?>) field(mall, "productList")).stream()
                .anyMatch(g -> "儿童绘本".equals(((Goods) g).name) && ((Goods) g).remainCount == 9));

        click(success, R.id.btn_goto_order_detail);
        ScoreOrderDetailActivity orderDetail = follow(success, ScoreOrderDetailActivity.class);
        waitFor(() -> screenText(orderDetail).contains("儿童绘本"));
        String text = screenText(orderDetail);
        assertTrue(text, text.contains("未发货"));
        assertTrue(text.contains("收件人：王芳"));
        assertTrue(text.contains("138****0001"));
        assertTrue(text.contains("周末送"));

        // 我的订单 lists it
        click(mall, R.id.ll_myorder);
        ScoreMallOrderListActivity list = follow(mall, ScoreMallOrderListActivity.class);
        waitFor(() -> screenText(list).contains("订单号:" + order.optString("s_order_no")));
    }

    @Test
    public void aSoldOutProductCannotBeExchanged() {
        IndexActivity index = loginAs("13800000001");
        ScoreMallActivity mall = openMall(index);
        ProductDetailActivity detail = openProduct(mall, "文具套装");
        click(detail, R.id.tv_exchange);
        waitForToast("库存不足");
    }

    @Test
    public void tooLittleScoreLeadsToBuyingScore() {
        IndexActivity index = loginAs("13800000004");
        ScoreMallActivity mall = openMall(index);
        assertEquals(0, score());
        ProductDetailActivity detail = openProduct(mall, "儿童绘本");
        click(detail, R.id.tv_exchange);
        dialogWith(detail.getString(R.string.ebill) + "不足，不能兑换");
        clickInDialog("去充值");
        Intent next = nextStarted(detail);
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void moreProductsAreListed() {
        IndexActivity index = loginAs("13800000001");
        ScoreMallActivity mall = openMall(index);
        click(mall, R.id.tv_more_product);
        MoreProductActivity more = follow(mall, MoreProductActivity.class);
        waitFor(() -> screenText(more).contains("儿童绘本"));
        assertTrue(screenText(more).contains("文具套装"));
        assertTrue(!screenText(more).contains("小红花"));
    }
}
