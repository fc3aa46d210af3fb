/*
 * Drives the checkout screen PerfectOrderActivity through address selection and order submission
 * against the server. The first test follows the address flow: it goes from the order screen to
 * the address list, adds an address while meeting each validation toast in turn, and picks that
 * address back into the order. It then shows that a fresh order screen fills the address in by
 * itself. The second test covers submission. A short or delisted product blocks the order and
 * leaves cart and stock unchanged, while a valid order lowers stock, empties the cart and opens
 * the payment screen for an unpaid server order.
 */
package com.belrozo.yuanpei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.belrozo.yuanpei.activitys.cart.AddAddressActivity;
import com.belrozo.yuanpei.activitys.cart.ChooseAddressActivity;
import com.belrozo.yuanpei.activitys.cart.OrderPaymentActivity;
import com.belrozo.yuanpei.activitys.cart.PerfectOrderActivity;
import com.belrozo.yuanpei.db.CartDatabase;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OrderTest extends AppTestBase {
    /** The order screen as the cart's checkout opens it. */
    private Activity orderScreen(String price) throws Exception {
        // The extras match what the cart's checkout passes: the total price as a string, freight
        // "0" and the freight title string.
        return open(new Intent(app(), PerfectOrderActivity.class).putExtra("price", price).putExtra("yunfei", "0")
                .putExtra("title", app().getString(R.string.cart_yunfei_des)));
    }

    @Test
    public void addressesAreAddedWithTheirChecksChosenAndTheLastOneFilledIn() throws Exception {
        // Logs in through the store directly as member 1003, whose address list then shows its
        // empty view.
        UserInfoStore.getInstance(app()).saveLogin("13800000003", "123456", "会员", "tk-1003", "1003", "");
        putInCart("1002", "手工曲奇", "25.80", "1");
        final Activity order = orderScreen("25.80");
        waitFor(() -> text(order, R.id.tv_supplier).length() > 0);
        // With no address chosen yet, paying is refused with a toast and no request is made.
        click(order, R.id.ll_go_pay);
        assertEquals("请选择收货地址", lastToast());

        click(order, R.id.tv_add_address);
        final Activity choose = next();
        assertTrue(choose instanceof ChooseAddressActivity);
        waitFor(() -> choose.findViewById(R.id.iv_no_product).isShown());
        // one title bar: the screen's own, with its back button
        assertFalse(choose.findViewById(R.id.re_common_title).isShown());
        assertFalse(order.findViewById(R.id.re_common_title).isShown());
        click(choose, R.id.tv_add);
        final Activity add = next();
        assertTrue(add instanceof AddAddressActivity);
        click(add, R.id.tv_sure);
        assertEquals("请选择所在地区", lastToast());
        click(add, R.id.et_province);
        // Accepting the region dialog's default choice fills the field with province and city,
        // here both 北京市.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("北京市 北京市", text(add, R.id.et_province));
        type(add, R.id.et_address, "海淀区中关村大街2号");
        click(add, R.id.tv_sure);
        assertEquals("请输入联系人", lastToast());
        type(add, R.id.et_linkman, "李四");
        // Seven digits is too short, so the next save fails the phone format check.
        type(add, R.id.et_phone, "1390000");
        click(add, R.id.tv_sure);
        // Polled instead of asserted at once, since this toast does not appear directly on the
        // click.
        waitFor(() -> "手机号码格式不正确".equals(lastToast()));
        type(add, R.id.et_phone, "13900000009");
        click(add, R.id.tv_sure);
        // The save passes only with region, address, contact and an 11-digit phone all set. The
        // screen then finishes, and returnTo brings the address list back.
        waitFor(add::isFinishing);
        returnTo(choose, add);
        final RecyclerView list = choose.findViewById(R.id.rv_choose_address);
        waitFor(() -> list.getChildCount() == 1);
        // The list row joins region and street with no spaces: 北京市 + 北京市 + 海淀区中关村大街2号.
        assertTrue(texts(choose).containsAll(java.util.Arrays.asList("李四", "13900000009", "北京市北京市海淀区中关村大街2号")));

        // Tapping a row chooses it and returns to the order screen, which then hides its
        // add-address link.
        list.getChildAt(0).performClick();
        returnTo(order, choose);
        assertEquals("李四", text(order, R.id.tv_linkman));
        assertEquals("海淀区中关村大街2号", text(order, R.id.tv_address));
        assertFalse(order.findViewById(R.id.tv_add_address).isShown());

        // The second order screen gets no address passed in, so its contact can only come from the
        // address saved for this member.
        final Activity again = orderScreen("25.80");
        waitFor(() -> text(again, R.id.tv_linkman).equals("李四"));
        assertEquals("13900000009", text(again, R.id.tv_phone));
    }

    @Test
    public void placingAnOrderKeepsItUnpaidOnTheServerOrListsTheProductsShortOfStock() throws Exception {
        loginMember();
        putInCart("1007", "压榨花生油", "79.00", "1"); // taken off the shelf
        putInCart("1010", "洗洁精", "7.50", "9"); // shelf number 8
        // Three more 1.00 items make the total 79.00 + 9 × 7.50 + 3 × 1.00 = 149.50 and five rows
        // in the product list.
        for (String id : new String[] {"1001", "1004", "1006"}) putInCart(id, id, "1.00", "1");
        final Activity shortOrder = orderScreen("149.50");
        waitFor(() -> text(shortOrder, R.id.tv_linkman).equals("张三"));
        assertEquals(5, ((RecyclerView) shortOrder.findViewById(R.id.rv_perfect_product)).getChildCount());
        // The dialog lists only the delisted product and the one ordered beyond its shelf number
        // (9 > 8), numbered from 1 in cart order.
        click(shortOrder, R.id.ll_go_pay);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("以下商品库存不足或已下架", shadowOf(dialog).getTitle().toString());
        assertEquals("1. 压榨花生油\n2. 洗洁精\n", shadowOf(dialog).getMessage().toString());
        // On a refused order, all five cart rows stay and shelf 1010 keeps 8.
        assertEquals(5, CartDatabase.getInstance(app()).queryAll().size());
        assertEquals(8, server.getShelveNum("1010"));

        CartDatabase.getInstance(app()).clear();
        // 2 × 25.80 + 3 × 7.50 = 51.60 + 22.50 = 74.10, the price passed below.
        putInCart("1002", "手工曲奇", "25.80", "2");
        putInCart("1010", "洗洁精", "7.50", "3");
        final Activity order = orderScreen("74.10");
        waitFor(() -> text(order, R.id.tv_linkman).equals("张三"));
        click(order, R.id.ll_go_pay);
        // Submission answers asynchronously, so the test polls until the payment screen's start
        // has been recorded.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Activity payment = next();
        assertTrue(payment instanceof OrderPaymentActivity);
        assertTrue(order.isFinishing());
        String tradeId = payment.getIntent().getStringExtra("tradeId");
        assertEquals("待付款", server.getOrderState(tradeId));
        // Stock drops by the quantities ordered: 1010 goes from 8 to 5 for 3 units, and 1002 falls
        // by 2 to 78.
        assertEquals(78, server.getShelveNum("1002"));
        assertEquals(5, server.getShelveNum("1010"));
        assertTrue(CartDatabase.getInstance(app()).queryAll().isEmpty());
        // The order number is YP followed by twelve digits. The create time is formatted as
        // yyyy/MM/dd HH:mm:ss.
        assertTrue(text(payment, R.id.tv_order_num).matches("YP\\d{8}\\d{4}"));
        assertTrue(text(payment, R.id.tv_create_time).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("0元", text(payment, R.id.tv_yunfei));
        assertEquals("¥74.10", text(payment, R.id.tv_total_price));
        // The payment screen has its own back button, iv_pay_back, instead of the common title
        // bar, and tapping it finishes the screen.
        assertFalse(payment.findViewById(R.id.re_common_title).isShown());
        click(payment, R.id.iv_pay_back);
        assertTrue(payment.isFinishing());
    }
}
