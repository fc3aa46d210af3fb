/*
 * Checks the member's order lists against the server: orders come newest first, with product
 * lines, freight and totals. The detail screen lists the lines. The pay button appears only on
 * unpaid orders. placeOrder adds an order straight through ApiClient, skipping the checkout
 * screen, so the list holds it beside a completed order already on the server. The order-state
 * shortcuts on the user tab open lists filtered by the server, so changing an order's state there
 * moves it from one list to another.
 */
package com.belrozo.yuanpei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belrozo.yuanpei.activitys.cart.OrderPaymentActivity;
import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.activitys.user.MyOrderActivity;
import com.belrozo.yuanpei.activitys.user.OrderDetailActivity;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "xxhdpi")
public class OrdersTest extends AppTestBase {

    /** Places an order of 2 × 山泉水 (36.00) on the server, as PerfectOrderActivity sends it. */
    private static void placeOrder() throws Exception {
        // A one-slot array lets the anonymous callback store the reply. Null means no answer yet.
        // Both callbacks fill the slot, so waitFor also ends on failure, and the assertion then
        // shows the message.
        final String[] reply = {null};
        // The order is JSON text whose detail field is itself an escaped JSON string (2 units of
        // product 1004). The whole text is encrypted by CryptoUtil before it is sent.
        String order = "[{\"username\":\"13800000001\",\"password\":\"123456\",\"linkman\":\"张三\",\"phone\":\"13800000001\","
                + "\"address\":\"朝阳区建国路1号\",\"xiangqing\":\"[{\\\"pid\\\":\\\"1004\\\",\\\"sumns\\\":\\\"2\\\"}]\"}]";
        ApiClient.submitOrder(CryptoUtil.getInstance().encrypt(order), new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                reply[0] = result;
            }

            @Override
            public void onFailure(String message) {
                reply[0] = message;
            }
        });
        waitFor(() -> reply[0] != null);
        assertTrue(reply[0], reply[0].contains("提交成功"));
    }

    /**
     * Returns when the list has rows or the empty view is visible, so it also returns for an empty
     * result. Callers check which of the two happened.
     */
    private static RecyclerView orders(final Activity screen) throws Exception {
        final RecyclerView list = screen.findViewById(R.id.rv_order);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0
                || screen.findViewById(R.id.tv_no_order).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void ordersByStateWithDetailLinesAndPayOnlyWhenUnpaid() throws Exception {
        loginMember();
        placeOrder();
        Activity main = open(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_indicator)).getChildAt(2).performClick();
        click(main, R.id.ll_my_order);
        Activity all = next();
        assertTrue(all instanceof MyOrderActivity);
        RecyclerView list = orders(all);
        // Two rows: the order just placed and the completed order the server already holds.
        assertEquals(2, list.getChildCount());

        // newest first: the unpaid order, numbered by its trade number, with its picture, freight and total
        View unpaid = list.getChildAt(0), done = list.getChildAt(1);
        // Unpaid row: 2 × 36.00 = 72.00, freight 0.0, and "共1件商品" although two units were bought,
        // so the count is of products. Completed row: two products, 51.60 + 22.00 = 73.60.
        List<String> texts = texts(all);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("待付款", "共1件商品", "0.0", "72.00",
                "已完成", "运单号：SF1234567890", "共2件商品", "73.60")));
        // The text just before the state label is the order number: YP, eight digits, then 0002.
        assertTrue(texts.toString(), texts.get(texts.indexOf("待付款") - 1).matches("订单号：YP\\d{8}0002"));
        assertEquals(1, ((RecyclerView) unpaid.findViewById(R.id.rv_product)).getChildCount());
        assertEquals(2, ((RecyclerView) done.findViewById(R.id.rv_product)).getChildCount());
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.tv_order_pay).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.tv_order_pay).getVisibility());

        // Detail lines show unit price, quantity and line total, for example 25.80 × 2 = 51.60.
        done.findViewById(R.id.tv_order_detail).performClick();
        Activity detail = next();
        assertTrue(detail instanceof OrderDetailActivity);
        waitFor(() -> texts(detail).contains("手工曲奇"));
        assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("手工曲奇", "¥ 25.80", "x2", "¥ 51.60",
                "抽纸 10包", "¥ 22.00", "x1")));

        // The pay button opens the payment screen with the order's own total, 72.00.
        unpaid.findViewById(R.id.tv_order_pay).performClick();
        Activity pay = next();
        assertTrue(pay instanceof OrderPaymentActivity);
        assertTrue(texts(pay).contains("¥72.00"));

        // the state shortcuts filter on the server; staff moving the order changes its list
        RecyclerView shortcuts = main.findViewById(R.id.rv_order_state);
        // The first shortcut lists only the unpaid order.
        shortcuts.getChildAt(0).performClick();
        assertEquals(1, orders(next()).getChildCount());
        // After the server moves order 10002 to 待发货, the first shortcut finds nothing. The second
        // shortcut lists the order, with no pay button.
        server.setOrderState("10002", "待发货");
        shortcuts.getChildAt(0).performClick();
        Activity none = next();
        orders(none);
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_no_order).getVisibility());
        shortcuts.getChildAt(1).performClick();
        RecyclerView shipping = orders(next());
        assertEquals(1, shipping.getChildCount());
        assertEquals(View.GONE, shipping.getChildAt(0).findViewById(R.id.tv_order_pay).getVisibility());
    }
}
