/*
 * Drives account flows through real screens against the ShopServer data. start launches the app
 * and follows the splash, and logIn fills and submits the login form. The await helpers poll the
 * main looper because server replies come back from other threads. Each test checks both what the
 * user sees (toasts, dialogs, texts) and what UserInfoStore keeps afterwards. Checks settled
 * within the click are asserted right away; the others are waited for.
 */
package com.belrozo.yuanpei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belrozo.yuanpei.activitys.login.LoginActivity;
import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.activitys.regist.RegistActivity;
import com.belrozo.yuanpei.activitys.user.ChangePassActivity;
import com.belrozo.yuanpei.activitys.user.ConfigActivity;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login, visitor entry, registration, password change and settings, from the app's start through its screens
 * to the replacement shop server.
 */
public class AccountTest extends AppTestBase {

    /** Launcher → splash → the screen it leads to. */
    private Activity start() throws Exception {
        launch();
        // Three seconds of looper time let the splash's delayed step run; which screen it starts
        // depends on what UserInfoStore holds.
        passTime(3);
        return next();
    }

    private static void logIn(Activity login, String user, String pass) {
        type(login, R.id.et_user, user);
        type(login, R.id.et_pass, pass);
        click(login, R.id.tv_login);
    }

    /** The next screen, once a server reply has made the app start one. */
    private Activity awaitNext() throws Exception {
        // Only peeks, so the intent stays queued for next to consume and open.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next();
    }

    private static void awaitToast(String text) throws Exception {
        waitFor(() -> text.equals(lastToast()));
    }

    private static List<String> userTab(Activity main) {
        ((ViewGroup) main.findViewById(R.id.main_indicator)).getChildAt(2).performClick();
        idle();
        return texts(main);
    }

    /** Presses the confirm button of the SweetAlertDialog that shows the given title. */
    private static void confirmSweet(String title) throws Exception {
        // The dialog may appear only after a reply, so it is waited for before its title is
        // checked.
        waitFor(() -> sweet() != null);
        Dialog dialog = sweet();
        assertEquals(title, text(dialog, cn.pedant.SweetAlert.R.id.title_text));
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
    }

    private static Dialog sweet() {
        // Returns the first SweetAlertDialog still showing, or null when none is, so dialogs
        // dismissed in earlier steps are ignored.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void memberLogsInAndSeesHisNameOnTheUserTab() throws Exception {
        Activity login = start();
        assertTrue(login instanceof LoginActivity);
        logIn(login, "13800000001", "123456");
        Activity main = awaitNext();
        assertTrue(main instanceof MainActivity);
        assertTrue(login.isFinishing());
        // The company line is waited for, since it can appear after the screen has opened.
        waitFor(() -> userTab(main).contains("所属公司：北京远培商贸有限公司"));
        assertEquals("13800000001", text(main, R.id.tv_username));
        assertTrue(UserInfoStore.getInstance(app()).isLoggedIn());
    }

    @Test
    public void loginFromTheVisitorsPromptLeavesNoVisitorScreen() throws Exception {
        // A stored visitor record makes start reach the main screen as a visitor, without passing
        // the login screen.
        enterAsVisitor();
        Activity visitor = start();
        userTab(visitor);
        click(visitor, R.id.ll_my_order);
        // Tapping the order entry as a visitor shows a prompt dialog whose confirm button opens
        // the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        logIn(next(), "13800000003", "123456");
        Activity main = awaitNext();
        // The visitor's main screen must close, so only the member's new main screen is left.
        assertTrue(visitor.isFinishing());
        userTab(main);
        assertEquals("13800000003", text(main, R.id.tv_username));
    }

    @Test
    public void loginRejectsEmptyFieldsAndAWrongPassword() throws Exception {
        Activity login = start();
        logIn(login, "", "123456");
        // Empty fields are refused at once, so the toast is already shown when the click returns.
        assertEquals("请输入手机号或用户名", lastToast());
        logIn(login, "13800000001", "");
        assertEquals("请输入密码", lastToast());
        logIn(login, "13800000001", "654321");
        // A wrong password needs the server's answer, so the toast is awaited; the login screen
        // stays open and nothing is stored.
        awaitToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(UserInfoStore.getInstance(app()).isLoggedIn());
    }

    @Test
    public void visitorEntersAndIsAskedToLogIn() throws Exception {
        Activity login = start();
        click(login, R.id.tv_youke);
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        waitFor(() -> userTab(main).contains("所属公司：暂无"));
        assertTrue(userTab(main).contains("登录 / 注册"));
        // The visitor button stores the visitor type rather than leaving the store empty.
        assertEquals("游客", UserInfoStore.getInstance(app()).getUserType());
    }

    @Test
    public void newNumberRegistersAndLogsIn() throws Exception {
        Activity login = start();
        click(login, R.id.tv_regist);
        Activity regist = next();
        assertTrue(regist instanceof RegistActivity);
        type(regist, R.id.et_phone, "13912345678");
        type(regist, R.id.et_new_pass, "abc123");
        type(regist, R.id.et_comfire_pass, "abc123");
        click(regist, R.id.tv_sure);
        // Confirming the success dialog closes registration and starts a fresh login screen, where
        // the new account then works.
        confirmSweet("注册成功");
        assertTrue(regist.isFinishing());
        Activity again = next();
        assertTrue(again instanceof LoginActivity);
        logIn(again, "13912345678", "abc123");
        assertTrue(awaitNext() instanceof MainActivity);
    }

    @Test
    public void registrationRejectsBadPasswordsAndNumbers() throws Exception {
        click(start(), R.id.tv_regist);
        Activity regist = next();
        type(regist, R.id.et_phone, "13912345678");
        click(regist, R.id.tv_sure);
        assertEquals("请输入密码", lastToast());
        type(regist, R.id.et_new_pass, "abc123");
        type(regist, R.id.et_comfire_pass, "abc124");
        click(regist, R.id.tv_sure);
        assertEquals("两次输入的密码不一致", lastToast());
        type(regist, R.id.et_comfire_pass, "abc123");
        type(regist, R.id.et_phone, "1391234");
        click(regist, R.id.tv_sure);
        // This refusal is awaited rather than asserted at once.
        awaitToast("手机号码格式不正确");
        // a number that already has an account is refused the same way
        type(regist, R.id.et_phone, "13800000001");
        // Clears the earlier toast with the same text, so awaitToast can only match the toast of
        // this second attempt.
        ShadowToast.reset();
        click(regist, R.id.tv_sure);
        awaitToast("手机号码格式不正确");
        assertFalse(regist.isFinishing());
    }

    /** Member on the main screen → user tab → settings. */
    private Activity settings() throws Exception {
        // The stored member makes start land on the main screen, from which the settings icon is
        // reached.
        loginMember();
        Activity main = start();
        userTab(main);
        click(main, R.id.iv_config);
        Activity config = next();
        assertTrue(config instanceof ConfigActivity);
        return config;
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndTheNextLoginTheNewOne() throws Exception {
        Activity config = settings();
        click(config, R.id.rl_change_pass);
        Activity change = next();
        assertTrue(change instanceof ChangePassActivity);
        type(change, R.id.et_old_pass, "111111");
        type(change, R.id.et_new_pass, "pass789");
        type(change, R.id.et_comfire_pass, "pass789");
        click(change, R.id.tv_sure);
        // A wrong old password is refused at once, since the toast is already there right after
        // the click.
        assertEquals("原密码错误", lastToast());
        type(change, R.id.et_old_pass, "123456");
        click(change, R.id.tv_sure);
        confirmSweet("密码修改成功");
        // Success closes both the password screen and settings and opens the login screen, where
        // the server then accepts only the new password.
        assertTrue(change.isFinishing() && config.isFinishing());
        Activity login = next();
        assertTrue(login instanceof LoginActivity);
        logIn(login, "13800000001", "123456");
        awaitToast("用户名或密码错误");
        logIn(login, "13800000001", "pass789");
        assertTrue(awaitNext() instanceof MainActivity);
    }

    @Test
    public void settingsShowVersionClearCacheCheckUpgradeAndLogOut() throws Exception {
        File cached = new File(app().getCacheDir(), "img.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 bytes in the cache directory are expected to show as 2.0KB; after clearing, the
            // file is gone and 0.0B is shown.
            out.write(new byte[2048]);
        }
        Activity config = settings();
        assertTrue(texts(config).toString(), texts(config).containsAll(Arrays.asList("源沛商城 V1.0", "2.0KB")));

        click(config, R.id.rl_cache);
        assertEquals("缓存已清除", lastToast());
        assertTrue(texts(config).contains("0.0B"));
        assertFalse(cached.exists());

        click(config, R.id.rl_version);
        // This toast is read as plain toast text, without the custom layout lookup.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertFalse(config.isFinishing());

        click(config, R.id.tv_exit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录吗？", text(confirm, R.id.tv_dialog_title));
        // Confirming the logout dialog closes settings, opens the login screen and clears the
        // stored login.
        confirm.findViewById(R.id.tv_dialog_confirm).performClick();
        idle();
        assertTrue(config.isFinishing());
        assertTrue(next() instanceof LoginActivity);
        assertFalse(UserInfoStore.getInstance(app()).isLoggedIn());
    }
}
