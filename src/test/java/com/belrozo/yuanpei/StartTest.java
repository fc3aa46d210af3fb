/*
 * Checks where the splash screen leads once passTime(3) has run: to login when no user is stored,
 * or to the main screen with its three tabs for a member.
 */
package com.belrozo.yuanpei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrozo.yuanpei.activitys.login.LoginActivity;
import com.belrozo.yuanpei.activitys.main.MainActivity;

import java.util.List;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void splashLeadsToLoginWhenNobodyIsLoggedIn() throws Exception {
        launch();
        passTime(3);
        assertTrue(next() instanceof LoginActivity);
    }

    @Test
    public void splashLeadsToTheThreeMainTabsForAMember() throws Exception {
        loginMember();
        launch();
        passTime(3);
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("首页", "购物车", "我的")));
        // The indicator has exactly three children, one per tab label checked above.
        assertEquals(3, ((android.view.ViewGroup) main.findViewById(R.id.main_indicator)).getChildCount());
    }
}
