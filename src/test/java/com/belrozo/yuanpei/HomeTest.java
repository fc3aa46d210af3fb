/*
 * Tests the home tab of the main screen: banner, category grid and product list each open their
 * own screen with the right extras, the offline error and retry, pull-to-refresh replacing the
 * adapters, replies landing after the screen is destroyed, and the search box. started() takes the
 * next started activity, checks its class and returns its intent so the extras can be read.
 */
package com.belrozo.yuanpei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belrozo.yuanpei.activitys.home.HomeClassActivity;
import com.belrozo.yuanpei.activitys.home.ProductDetailActivity;
import com.belrozo.yuanpei.activitys.home.RecommendProductActivity;
import com.belrozo.yuanpei.activitys.home.SerachActivity;
import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTestBase {
    @Test
    public void bannerCategoriesAndProductsOpenTheirScreens() throws Exception {
        Activity main = home(false);
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_home)).getChildAt(0);
        // Integer division: any adapter count from 1500 to 1999 passes.
        assertEquals(3, banner.getAdapter().getCount() / 500);
        shownPage(banner).performClick();
        Intent intent = started(RecommendProductActivity.class);
        assertEquals("R1", intent.getStringExtra("classId"));

        RecyclerView grid = main.findViewById(R.id.page_home);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Grid position 1 opens the category screen with class id 2 and its name.
        row(grid, 1).performClick();
        intent = started(HomeClassActivity.class);
        assertEquals("2", intent.getStringExtra("classid"));
        assertEquals("酒水饮料", intent.getStringExtra("name"));

        RecyclerView products = main.findViewById(R.id.rv_product_home);
        // Six product rows are laid out; the member sees the member price next to the market
        // price.
        assertEquals(6, products.getChildCount());
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("坚果礼盒", "零售价：¥89.00", "¥68.00")));
        row(products, 1).performClick();
        assertEquals("1002", started(ProductDetailActivity.class).getStringExtra("pid"));
    }

    @Test
    public void offlineShowsTheErrorTapRetriesAndPullReloads() throws Exception {
        // A visitor goes through the launch screen; three seconds of clock bring up the main
        // screen.
        enterAsVisitor();
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        launch();
        passTime(3);
        Activity main = next();
        // Cutting the network once the main screen is open and moving on a second makes home show
        // the error image in place of the pull-to-refresh content.
        shadowOf(cm).setActiveNetworkInfo(null);
        passTime(1);
        View error = main.findViewById(R.id.iv_internet_error);
        PullToRefreshBase<?> refresh = main.findViewById(R.id.sv_content);
        assertTrue(error.isShown());
        assertFalse(refresh.isShown());
        assertEquals(main.getString(R.string.common_intenet_error), lastToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Tapping the error image with the network back reloads; the products adapter appearing
        // marks the reply.
        error.performClick();
        RecyclerView products = main.findViewById(R.id.rv_product_home);
        waitFor(() -> products.getAdapter() != null);
        assertTrue(refresh.isShown());
        // a visitor sees the market price only
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("零售价：¥89.00") && !texts.contains("¥68.00"));

        // each of the three replies redraws its part
        RecyclerView.Adapter<?> before = products.getAdapter();
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_home)).getChildAt(0);
        Object pages = banner.getAdapter();
        // Renaming category 1 on the server makes a fresh reply visible in the text after the
        // pull.
        server.renameClass("1", "新品上架");
        pull(refresh);
        // No idle follows the pull, so the refreshing state is seen before the replies land;
        // afterwards both the products and banner adapters are new objects.
        assertTrue(refresh.isRefreshing());
        waitFor(() -> !refresh.isRefreshing());
        assertNotSame(before, products.getAdapter());
        assertNotSame(pages, banner.getAdapter());
        assertTrue(texts(main).contains("新品上架"));
    }

    @Test
    public void leavingHomeBeforeItsRepliesArriveLetsThemLandQuietly() throws Exception {
        loginMember();
        synchronized (server) { // the shop answers once the screen is gone
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            passTime(1); // the home tab asks for its banner, categories and products
            main.pause().stop().destroy();
        }
        // The test has no assertions: it passes if the late replies are delivered and handled
        // without an exception.
        awaitReplies();
        passTime(1);
    }

    @Test
    public void searchBoxOpensTheSearchOrAsksForAWord() throws Exception {
        Activity main = home(false);
        TextView box = main.findViewById(R.id.et_serach);
        // An empty box gives a toast and starts nothing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(main.getString(R.string.class_serach_null), lastToast());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        // Spaces around the word are trimmed before it is passed as the keyword extra.
        box.setText(" 曲奇 ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("曲奇", started(SerachActivity.class).getStringExtra("keyword"));
    }

    private static Intent started(Class<?> type) {
        // Takes the next started activity off the queue, so each call checks a different start.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // Unlike the pull in CollectionTest, all events share one time and no idle follows, so the
        // caller sees the list while it is still refreshing.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 700},
                {MotionEvent.ACTION_UP, 700}};
        for (int[] s : steps) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, s[0], 100, s[1], 0));
        }
    }
}
