/*
 * Tests the favourites screen reached from the main screen: off-shelf marking, pull-to-refresh,
 * deleting behind a confirm dialog, the empty state, and the jump back to the main screen's cart
 * page. Favourites are added through FavouriteManager rather than through screens, and the list is
 * read only once its adapter holds the expected count, because rows arrive from the shop
 * asynchronously.
 */
package com.belrozo.yuanpei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.activitys.user.CollectionActivity;
import com.belrozo.yuanpei.util.dialog.CollectionDeleteDialog;
import com.belrozo.yuanpei.util.helper.favourite.FavouriteCallback;
import com.belrozo.yuanpei.util.helper.favourite.FavouriteManager;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CollectionTest extends AppTestBase {

    /**
     * Turns the asynchronous callback into a blocking step: the one-element array can be set from
     * inside the anonymous class, and an error reply throws AssertionError from the callback.
     */
    private static void favourite(String productId) throws Exception {
        final boolean[] done = {false};
        FavouriteManager.getInstance(app()).addFavourite(app(), productId, new FavouriteCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> done[0]);
    }

    /**
     * Waits until the adapter exists and holds exactly count items, then idles so their row views
     * are laid out before name() reads them.
     */
    private static RecyclerView rows(Activity screen, final int count) throws Exception {
        final RecyclerView list = ((PullToRefreshRecyclerView) screen.findViewById(R.id.rv_collection)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        idle();
        return list;
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    /** A finger pulling the list down from its top. */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // Down at y 20, moves to 60, 400 and 900, up at 900, all at x 100 and 20 ms apart: a drag
        // from the top well past it, which the test expects to start a refresh.
        float[] ys = {20, 60, 400, 900, 900};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /**
     * Either button must close the dialog; only confirm is expected to remove the favourite.
     */
    private static void delete(RecyclerView list, int row, boolean confirm) {
        list.getChildAt(row).findViewById(R.id.iv_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CollectionDeleteDialog && dialog.isShowing());
        dialog.findViewById(confirm ? R.id.tv_dialog_confirm : R.id.tv_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void favouritesMarkOffShelfRefreshDeleteAfterAskingAndLeadToTheCart() throws Exception {
        loginMember();
        favourite("1007");
        Activity main = open(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_indicator)).getChildAt(2).performClick();
        click(main, R.id.ll_collection);
        Activity screen = next();
        assertTrue(screen instanceof CollectionActivity);
        RecyclerView list = rows(screen, 2);
        // 1007 is off the shelf: its row shows the off-shelf mark and hides add-to-cart, while the
        // other favourite shows no mark.
        assertEquals("压榨花生油", name(list, 0));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_shelve).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_addcar).getVisibility());
        assertEquals("坚果礼盒", name(list, 1));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_shelve).getVisibility());

        // A favourite added behind the screen's back appears only after a pull refresh, at row 0.
        favourite("1002");
        PullToRefreshRecyclerView refresh = screen.findViewById(R.id.rv_collection);
        pull(refresh);
        list = rows(screen, 3);
        assertFalse(refresh.isRefreshing());
        assertEquals("手工曲奇", name(list, 0));

        // Cancel keeps all three even after time passes; each confirm shrinks the list by one
        // until the empty image replaces the list.
        delete(list, 1, false);
        passTime(1);
        assertEquals(3, list.getAdapter().getItemCount());
        delete(list, 1, true);
        list = rows(screen, 2);
        assertEquals("坚果礼盒", name(list, 1));
        delete(list, 0, true);
        list = rows(screen, 1);
        delete(list, 0, true);
        final View empty = screen.findViewById(R.id.iv_no_collect);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refresh.getVisibility());

        // The title button starts MainActivity; the intent is handed to the running main screen,
        // which then shows page 1.
        click(screen, R.id.iv_title_function);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is singleTask: the running one gets the intent
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
    }
}
