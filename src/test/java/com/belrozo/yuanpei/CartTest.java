/*
 * Drives the shopping cart end to end: adding from a recommend-list row and from the detail screen
 * through the add-to-cart dialog, then the cart tab of the main screen, where stored quantities
 * are capped by stock, totals are recomputed and rows are deleted or checked out. Each test logs
 * in as a member, fills the local cart database through screens or directly, and reads it back
 * through cart() to compare with what the screens show. The dialog helpers always read the latest
 * dialog, so they must be called right after the tap that opens it.
 */
package com.belrozo.yuanpei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrozo.yuanpei.activitys.cart.PerfectOrderActivity;
import com.belrozo.yuanpei.activitys.home.ProductDetailActivity;
import com.belrozo.yuanpei.activitys.home.RecommendProductActivity;
import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.db.CartDatabase;
import com.belrozo.yuanpei.db.CartItem;
import com.belrozo.yuanpei.fragment.CartFragment;
import com.belrozo.yuanpei.util.dialog.AddCartDialog;
import com.shizhefei.view.viewpager.SViewPager;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A tall screen, so that every row of the lists is laid out. */
@Config(qualifiers = "h1000dp")
public class CartTest extends AppTestBase {
    /**
     * Reads the whole local cart table on every call, so each assertion sees the state after the
     * last tap; entries come back in the order they were stored, which the list check at the end
     * of the scroll test relies on.
     */
    private static List<CartItem> cart() {
        return CartDatabase.getInstance(app()).queryAll();
    }

    /**
     * Robolectric's latest shown dialog; after a tap that opens none, this is still the one from
     * an earlier tap.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static TextView dialogText(int id) {
        return (TextView) dialog().findViewById(id);
    }

    /** Taps the add-to-cart icon of the list row that shows the product name. */
    private static void addFromRow(Activity list, String name) {
        // Only rows the RecyclerView has laid out are children here, which is why the class asks
        // for a tall screen; a product further down would not be found.
        RecyclerView rows = list.findViewById(R.id.rv_recommend_line);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(name)) {
                row.findViewById(R.id.iv_addcar).performClick();
                // Lets the click's work, a toast or a dialog, run before the caller checks it.
                idle();
                return;
            }
        }
        // Fails the test rather than returning quietly when no laid-out row shows that name.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void addToCartFromAListRowAndFromTheDetailScreen() throws Exception {
        loginMember();
        // Category R2 lists the products used below; its rows appear only after the shop replies,
        // hence the wait.
        final Activity list = open(new Intent(app(), RecommendProductActivity.class).putExtra("classId", "R2"));
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.rv_recommend_line)).getChildCount() > 0);

        addFromRow(list, "海苔脆片"); // shelf number 0
        // With shelf number 0 the tap gives this toast and opens no dialog.
        assertEquals("该商品暂时无法购买", lastToast());

        addFromRow(list, "鲜榨橙汁"); // shelf number 60
        assertTrue(dialog() instanceof AddCartDialog);
        // Minus at quantity 1 keeps 1: the dialog does not go below one.
        dialogText(R.id.tv_sub).performClick();
        assertEquals("1", dialogText(R.id.tv_num).getText().toString());
        // Typing 999 is cut back to the shelf number 60 as soon as the text changes, and plus at
        // 60 stays at 60.
        dialogText(R.id.tv_num).setText("999");
        assertEquals("60", dialogText(R.id.tv_num).getText().toString());
        dialogText(R.id.tv_add).performClick();
        assertEquals("60", dialogText(R.id.tv_num).getText().toString());
        dialogText(R.id.tv_sub).performClick();
        // 60 minus one gives 59, the quantity stored for product 1005.
        dialogText(R.id.tv_sure).performClick();
        assertEquals("已加入购物车", lastToast());
        assertEquals(1, cart().size());
        assertEquals("1005", cart().get(0).getProductId());
        assertEquals("59", cart().get(0).getQuantity());

        // The bottom-bar total of this screen already counts the 1005 entry stored above.
        final Activity detail = open(new Intent(app(), ProductDetailActivity.class).putExtra("pid", "1010"));
        waitFor(() -> !texts(detail).isEmpty() && texts(detail).toString().contains("洗洁精"));
        assertEquals("¥: 885.00", ((TextView) detail.findViewById(R.id.tv_total)).getText().toString());
        click(detail, R.id.tv_add_cart);
        // The dialog opens at 1; two plus taps make 3.
        dialogText(R.id.tv_add).performClick();
        dialogText(R.id.tv_add).performClick();
        dialogText(R.id.tv_sure).performClick();
        assertEquals("3", cart().get(1).getQuantity());
        // The total grows by 22.50, three of product 1010 at 7.50 each (885.00 + 22.50 = 907.50),
        // and the cart icon now carries a layered drawable.
        assertEquals("¥: 907.50", ((TextView) detail.findViewById(R.id.tv_total)).getText().toString());
        assertTrue(((ImageView) detail.findViewById(R.id.iv_cart)).getDrawable() instanceof LayerDrawable);

        // A second add of a product already in the cart is refused: the entry keeps quantity 3 and
        // no new entry appears.
        click(detail, R.id.tv_add_cart);
        dialogText(R.id.tv_sure).performClick();
        assertEquals("购物车中已有该商品", lastToast());
        assertEquals(2, cart().size());
        assertEquals("3", cart().get(1).getQuantity());
    }

    /** The cart tab of a new main screen, once its rows are shown. */
    private View cartTab() throws Exception {
        // Index 1 of the indicator is the cart tab; passTime(1) moves the clock on so the tab can
        // come up.
        Activity main = open(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_indicator)).getChildAt(1).performClick();
        passTime(1);
        View tab = null;
        // The cart tab is found among the fragments by type; if none is attached, tab stays null
        // and the next line throws.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof CartFragment) tab = f.getView();
        }
        final RecyclerView rows = tab.findViewById(R.id.rv_cart_product);
        waitFor(() -> rows.getChildCount() > 0);
        return tab;
    }

    /**
     * The shorter 600dp screen makes the list reuse row views while scrolling, so a view that
     * showed the shelf-0 row's lost mark or disabled plus could be handed to another product.
     */
    @Test
    @Config(qualifiers = "h600dp")
    public void rowsScrolledIntoViewAndDeletedAfterAProductGoneFromTheShopAreTheirOwn() throws Exception {
        loginMember();
        putInCart("1003", "海苔脆片", "9.50", "2"); // shelf number 0
        putInCart("9999", "旧商品", "1.00", "1"); // no longer in the shop: no stock entry, no row
        String[] ids = {"1001", "1002", "1004", "1005", "1006", "1008", "1009", "1010"};
        for (String id : ids) putInCart(id, id, "1.00", "1");
        final RecyclerView rows = cartTab().findViewById(R.id.rv_cart_product);
        // Ten entries were stored but 9999 has no row, so the adapter holds 9: 1003 at position 0
        // and the eight ids at positions 1 to 8.
        assertEquals(9, rows.getAdapter().getItemCount());
        View last = null;
        // Twenty scrolls of 200 pixels move down the list; every row except position 0, the
        // shelf-0 product, must show no lost mark and an enabled plus, and the view at position 8
        // is kept.
        for (int step = 0; step < 20; step++) {
            rows.scrollBy(0, 200);
            idle();
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (rows.getChildAdapterPosition(row) == 0) continue;
                assertFalse(row.findViewById(R.id.iv_lose).isShown());
                assertTrue(row.findViewById(R.id.tv_item_add).isEnabled());
                if (rows.getChildAdapterPosition(row) == 8) last = row;
            }
        }
        // Position 8 holds the last id, 1010; if it never scrolled into view, last stays null and
        // this line throws.
        assertEquals("1010", ((TextView) last.findViewById(R.id.tv_item_name)).getText().toString());
        last.findViewById(R.id.tv_item_delete).performClick();
        dialogText(R.id.tv_dialog_confirm).performClick();
        // Deleting asks first; after confirming, the adapter drops to 8 rows.
        waitFor(() -> rows.getAdapter().getItemCount() == 8);
        List<String> left = new java.util.ArrayList<>();
        for (CartItem item : cart()) left.add(item.getProductId());
        // Only 1010 leaves the database; the rowless 9999 and the others keep their order.
        assertEquals(java.util.Arrays.asList("1003", "9999", "1001", "1002", "1004", "1005", "1006", "1008", "1009"), left);
    }

    @Test
    public void cartTabCapsQuantitiesKeepsTheTotalDeletesAfterAskingAndChecksOut() throws Exception {
        loginMember();
        putInCart("1010", "洗洁精", "7.50", "20"); // shelf number 8
        putInCart("1003", "海苔脆片", "9.50", "2"); // shelf number 0
        putInCart("1002", "手工曲奇", "25.80", "1");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, opening the main screen and switching to the cart tab must show
        // the offline layout and the network toast instead of rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity main = open(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_indicator)).getChildAt(1).performClick();
        View cartTab = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof CartFragment) cartTab = f.getView();
        }
        passTime(1);
        // The pager follows the indicator tap to page 1.
        assertEquals(1, ((SViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        assertTrue(cartTab.findViewById(R.id.rl_error_internet).isShown());
        assertEquals("网络不可用，请检查网络", lastToast());

        // With the network back, tapping the error image reloads, and the three stored entries get
        // rows.
        shadowOf(cm).setActiveNetworkInfo(online);
        cartTab.findViewById(R.id.iv_error_internet).performClick();
        final RecyclerView rows = cartTab.findViewById(R.id.rv_cart_product);
        waitFor(() -> rows.getChildCount() == 3);
        // Loading caps stored quantities by stock: 20 of 1010 becomes its shelf number 8, and 1003
        // with shelf number 0 becomes 0.
        assertEquals("8", cart().get(0).getQuantity());
        assertEquals("0", cart().get(1).getQuantity());
        TextView total = cartTab.findViewById(R.id.tv_total_price);
        // Total: 8 × 7.50 + 0 × 9.50 + 1 × 25.80 = 85.80.
        assertEquals("合计：¥85.80", total.getText().toString());
        // Plus at the cap of 8 leaves 8.
        rows.getChildAt(0).findViewById(R.id.tv_item_add).performClick();
        assertEquals("8", cart().get(0).getQuantity());
        TextView box = rows.getChildAt(2).findViewById(R.id.tv_item_num);
        box.setText(""); // an empty box keeps the row's own quantity, not the 8 just set on another row
        assertEquals("", box.getText().toString());
        assertEquals("1", cart().get(2).getQuantity());
        box.setText("100"); // shelf number 80
        assertEquals("80", cart().get(2).getQuantity());
        // 80 × 25.80 = 2064.00, plus 60.00 for 1010, gives 2124.00; one minus tap then gives 79,
        // and 60.00 + 2038.20 = 2098.20.
        assertEquals("合计：¥2124.00", total.getText().toString());
        rows.getChildAt(2).findViewById(R.id.tv_item_sub).performClick();
        assertEquals("79", cart().get(2).getQuantity());
        assertEquals("合计：¥2098.20", total.getText().toString());

        // Cancel in the delete dialog keeps all three entries; confirm removes row and entry, and
        // the total falls to 8 × 7.50 = 60.00.
        rows.getChildAt(2).findViewById(R.id.tv_item_delete).performClick();
        dialogText(R.id.tv_dialog_cancel).performClick();
        assertEquals(3, cart().size());
        rows.getChildAt(2).findViewById(R.id.tv_item_delete).performClick();
        dialogText(R.id.tv_dialog_confirm).performClick();
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(2, cart().size());
        assertEquals("合计：¥60.00", total.getText().toString());

        // Checkout leaves one entry in the local cart and opens the order screen with the total
        // passed as the price extra and shown as text.
        cartTab.findViewById(R.id.tv_strike).performClick();
        assertEquals(1, cart().size());
        Activity order = next();
        assertTrue(order instanceof PerfectOrderActivity);
        assertEquals("60.00", order.getIntent().getStringExtra("price"));
        assertTrue(texts(order).contains("60.00元"));

        // Deleting the last row empties the cart and shows the no-product layout.
        rows.getChildAt(0).findViewById(R.id.tv_item_delete).performClick();
        dialogText(R.id.tv_dialog_confirm).performClick();
        assertTrue(cartTab.findViewById(R.id.rl_product_no).isShown());
        assertTrue(cart().isEmpty());
    }
}
