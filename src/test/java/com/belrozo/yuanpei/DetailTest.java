/*
 * Covers the product detail screen for a member, a visitor and an off-shelf product. The detail
 * helper stores two cart entries and opens the first home product, so the bottom-bar total can be
 * checked against them: a member's total is built from the price column and a visitor's from the
 * market price column.
 */
package com.belrozo.yuanpei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.belrozo.yuanpei.activitys.home.ProductDetailActivity;
import com.belrozo.yuanpei.activitys.login.LoginActivity;
import com.belrozo.yuanpei.db.CartDatabase;
import com.belrozo.yuanpei.db.CartItem;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DetailTest extends AppTestBase {
    @Test
    public void infoAndHtmlTabsBottomBarCartTotalAndFavouriteLabel() throws Exception {
        // Member total: 2 × 25.80 + 1 × 22.00 = 73.60.
        Activity detail = detail(false);
        List<String> texts = texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("坚果礼盒", "¥ 68.00", "零售价：89.00", "远培优选", "200",
                "库存充足", "¥: 73.60", "已收藏")));
        // the badge over the cart icon
        assertTrue(((ImageView) detail.findViewById(R.id.iv_cart)).getDrawable() instanceof LayerDrawable);

        ViewGroup tabs = detail.findViewById(R.id.detail_indicator);
        View bar = detail.findViewById(R.id.ll_function);
        // The second tab hides the bottom bar and loads the description as HTML, in which a
        // relative image path is put on the shop's base URL and an absolute one is kept.
        tabs.getChildAt(1).performClick();
        idle();
        assertFalse(bar.isShown());
        String html = shadowOf((WebView) detail.findViewById(R.id.wv_detail)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("六种坚果") && html.contains(server.getBaseUrl() + "/UploadFiles/intro.png")
                && html.contains("src=\"https://img.example.com/nuts.png\""));
        tabs.getChildAt(0).performClick();
        idle();
        assertTrue(bar.isShown());

        // a refused unfavourite leaves the label and icon as they were
        UserInfoStore.getInstance(app()).setPassword("654321");
        click(detail, R.id.ll_collection);
        waitFor(() -> "用户名或密码错误".equals(lastToast()));
        assertTrue(texts(detail).contains("已收藏"));
        assertTrue(detail.findViewById(R.id.iv_collection).isSelected());
    }

    @Test
    public void visitorSeesTheMarketPriceAndIsSentToLogin() throws Exception {
        Activity detail = detail(true);
        List<String> texts = texts(detail);
        // Visitor total: 2 × 32.50 + 1 × 29.90 = 94.90, and the member price is not shown.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("零售价：89.00", "¥: 94.90", "收藏")));
        assertFalse(texts.contains("¥ 68.00"));
        // Each of the three buttons sends a visitor to login; getNextStartedActivity takes the
        // intent off the queue, so each pass checks its own.
        for (int id : new int[] {R.id.ll_collection, R.id.ll_cart, R.id.tv_add_cart}) {
            click(detail, id);
            assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void offShelfProductShowsTheOffShelfPages() throws Exception {
        loginMember();
        Activity detail = open(new Intent(app(), ProductDetailActivity.class).putExtra("pid", "1007"));
        ViewPager pager = detail.findViewById(R.id.detail_viewpager);
        // Both pages of an off-shelf product show the off-shelf layout, the name is not shown, and
        // add-to-cart only gives a toast.
        waitFor(() -> pager.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertTrue(pager.getChildAt(i).findViewById(R.id.ll_shelve).isShown());
        }
        assertFalse(texts(detail).contains("压榨花生油"));
        click(detail, R.id.tv_add_cart);
        assertEquals(detail.getString(R.string.cart_shele_num_null), lastToast());
    }

    /** The first home product (坚果礼盒, a favourite of the member), with two products in the local cart. */
    private Activity detail(boolean visitor) throws Exception {
        cart("1002", "25.80", "32.50", "2");
        cart("1009", "22.00", "29.90", "1");
        Activity main = home(visitor);
        row(main.findViewById(R.id.rv_product_home), 0).performClick();
        Activity detail = next();
        waitFor(() -> texts(detail).contains("坚果礼盒"));
        return detail;
    }

    /**
     * Writes straight to the local cart database; the name is the id and the image URL empty, as
     * only prices and quantities feed the total.
     */
    private static void cart(String id, String price, String marketPrice, String quantity) {
        CartItem item = new CartItem();
        item.setProductId(id);
        item.setProductName(id);
        item.setImageUrl("");
        item.setPrice(price);
        item.setMarketPrice(marketPrice);
        item.setQuantity(quantity);
        CartDatabase.getInstance(app()).insert(item);
    }
}
