/*
 * Checks MainActivity's user tab for members, for visitors and when the company lookup fails. A
 * member sees the company and username, and each order-state shortcut or row starts its screen
 * with the matching name extra. The phone row goes through a CALL_PHONE request before a confirm
 * dialog opens the dialer. A visitor gets a login dialog instead of any screen. Helpers click and
 * idle, take the next started intent, confirm dialogs, and answer the permission request the way
 * the system screen does.
 */
package com.belrozo.yuanpei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrozo.yuanpei.activitys.login.LoginActivity;
import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.activitys.user.ChangePassActivity;
import com.belrozo.yuanpei.activitys.user.MyOrderActivity;
import com.belrozo.yuanpei.util.dialog.ConfirmDialog2;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "xxhdpi")
public class UserTest extends AppTestBase {

    private Activity userTab() throws Exception {
        Activity main = open(MainActivity.class);
        // The third indicator child switches to the user tab.
        click(((ViewGroup) main.findViewById(R.id.main_indicator)).getChildAt(2));
        return main;
    }

    /**
     * Overload for a plain view. idle runs the work the click posts before the caller asserts.
     */
    private static void click(android.view.View view) {
        view.performClick();
        idle();
    }

    private static void waitForText(final Activity a, final String text) throws Exception {
        waitFor(() -> texts(a).contains(text));
    }

    private static Intent started() {
        // Removes and returns the next started intent, so each call consumes one, and it gives
        // null when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void confirm(int id) {
        // The latest dialog must be showing before the click and dismissed after it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(id));
        assertFalse(dialog.isShowing());
    }

    /** The system's permission screen answers the app's request. */
    private static void answerCallPermission(Activity main, int result) {
        // The request shows up as a started intent. It is answered with the given result as the
        // permission screen would answer it.
        Intent ask = started();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.CALL_PHONE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
        idle();
    }

    @Test
    public void memberSeesCompanyOpensOrdersByStateChangesPasswordAndDials() throws Exception {
        loginMember();
        Activity main = userTab();
        waitForText(main, "所属公司：北京远培商贸有限公司");
        assertEquals("13800000001", text(main, R.id.tv_username));

        // Shortcut i must carry states[i] as its name extra. There are five shortcuts.
        String[] states = main.getResources().getStringArray(R.array.user_order_state);
        RecyclerView shortcuts = main.findViewById(R.id.rv_order_state);
        assertEquals(5, shortcuts.getChildCount());
        for (int i = 0; i < 5; i++) {
            click(shortcuts.getChildAt(i));
            Intent intent = started();
            assertEquals(MyOrderActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(states[i], intent.getStringExtra("name"));
        }
        click(main, R.id.ll_my_order);
        assertEquals("全部订单", started().getStringExtra("name"));
        click(main, R.id.ll_change_pass);
        assertEquals(ChangePassActivity.class.getName(), started().getComponent().getClassName());

        // the phone row asks for CALL_PHONE first: refused, it says where to allow it; once granted,
        // confirming opens the dialer
        click(main, R.id.ll_phone);
        // A refusal gives the settings tip toast and opens no confirm dialog.
        answerCallPermission(main, PackageManager.PERMISSION_DENIED);
        assertEquals(main.getString(R.string.common_permission_open_tip), lastToast());
        assertNull(ShadowDialog.getLatestDialog());
        click(main, R.id.ll_phone);
        // Granting at app level as well keeps the screen's own permission check consistent with
        // the granted answer.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        answerCallPermission(main, PackageManager.PERMISSION_GRANTED);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog2);
        confirm(R.id.tv_dialog_confirm);
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialer with the number rather than calling it.
        assertEquals("tel:400-123-4567", dial.getDataString());
    }

    @Test
    public void visitorIsAskedToLogInInsteadOfOpeningMemberRows() throws Exception {
        enterAsVisitor();
        Activity main = userTab();
        waitForText(main, "所属公司：暂无");
        assertTrue(texts(main).contains("登录 / 注册"));

        // Each member-only row shows a login dialog instead of starting its screen, and confirming
        // that dialog starts LoginActivity.
        int[] rows = {R.id.ll_my_order, R.id.ll_collection, R.id.ll_change_pass};
        for (int row : rows) {
            click(main, row);
            assertNull(started());
            assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog2);
            assertEquals("去登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm)).getText().toString());
            confirm(R.id.tv_dialog_confirm);
            assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        }
        // Order shortcuts are gated the same way: the dialog stays open and nothing starts until
        // it is confirmed.
        click(((RecyclerView) main.findViewById(R.id.rv_order_state)).getChildAt(0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started());

        click(main, R.id.ll_go_login);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void companyFallsBackWhenMemberHasNoneAndWarnsWhenServerRefuses() throws Exception {
        // An empty last argument makes the company line fall back to 暂无.
        UserInfoStore.getInstance(app()).saveLogin("13800000003", "123456", "会员", "", "1003", "");
        Activity main = userTab();
        waitForText(main, "所属公司：暂无");

        // The wrong password makes the server refuse the company lookup, and the MainActivity
        // opened next shows the failure toast.
        UserInfoStore.getInstance(app()).saveLogin("13800000001", "wrong", "会员", "", "1001", "ST001");
        open(MainActivity.class);
        waitFor(() -> "获取公司信息失败".equals(lastToast()));
    }
}
