/*
 * Checks how the main screen reacts to connectivity broadcasts. It starts offline with the
 * no-network view shown. A toast announces each loss and each return of the network. Once the
 * network is back, the cart view replaces the error view. A second connected broadcast with no
 * loss in between shows no further toast.
 */
package com.belrozo.yuanpei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.db.CartDatabase;
import com.belrozo.yuanpei.db.CartItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class NetworkTest extends AppTestBase {

    /**
     * Passing false sets the active network to null, which is how ConnectivityManager reports no
     * connection. The broadcast comes after the change so receivers read the new state, and idle
     * runs them before the caller checks toasts.
     */
    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void lossAndReturnOfTheNetworkAreToldAndTheCartReloads() throws Exception {
        loginMember();
        CartItem item = new CartItem();
        item.setProductId("1001");
        item.setProductName("坚果礼盒");
        item.setPrice("68.00");
        item.setMarketPrice("89.00");
        item.setQuantity("1");
        CartDatabase.getInstance(app()).insert(item);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline before the activity opens makes its first check show the error view rather
        // than the cart.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity main = open(MainActivity.class);
        View cart = main.findViewById(R.id.rl_product_have), error = main.findViewById(R.id.rl_error_internet);
        assertEquals(View.VISIBLE, error.getVisibility());

        network(false);
        assertEquals("网络连接已断开", lastToast());
        network(true);
        assertEquals("网络已恢复", lastToast());
        // Polled rather than asserted at once, because the cart shows only after its reload
        // finishes, which can take more than one idle.
        waitFor(() -> cart.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());

        // connected again without a loss in between: nothing more to tell
        int toasts = ShadowToast.shownToastCount();
        network(true);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
