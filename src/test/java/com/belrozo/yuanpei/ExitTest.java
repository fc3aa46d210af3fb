/*
 * Checks that back on the main screen asks through a ConfirmDialog, that cancel keeps every
 * screen, and that confirm finishes every open activity and calls System.exit(0). A
 * SecurityManager that vetoes exiting lets the test survive that call and see what ran before it.
 */
package com.belrozo.yuanpei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.util.dialog.ConfirmDialog;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExitTest extends AppTestBase {

    /** Lets everything but ending the JVM, and notes the exit status asked for. */
    private static class NoExit extends SecurityManager {
        /**
         * Null until checkExit runs; then the status passed to System.exit.
         */
        Integer status;

        /**
         * Empty overrides allow every other permission, so installing this manager changes nothing
         * but exiting.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // The exception stops System.exit and unwinds out of performClick into the test.
            throw new SecurityException("exit vetoed");
        }
    }

    private static Dialog back(Activity main) {
        // Only the key-down is sent, and it is enough to open the dialog.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void backOnTheMainScreenAsksThenClosesEveryScreenAndEndsTheProcess() throws Exception {
        loginMember();
        Activity main = open(MainActivity.class);
        click(main, R.id.ll_collection);
        Activity other = next();

        back(main).findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(main.isFinishing() || other.isFinishing());

        Dialog dialog = back(main);
        NoExit noExit = new NoExit();
        // Installed just around the confirm tap and removed in finally, so nothing after this runs
        // under it.
        System.setSecurityManager(noExit);
        try {
            dialog.findViewById(R.id.tv_dialog_confirm).performClick();
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            assertEquals(Integer.valueOf(0), noExit.status);
        } finally {
            System.setSecurityManager(null);
        }
        // These pass only if dismissing and finishing happen before System.exit, because the veto
        // throws and skips whatever follows the call.
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing() && other.isFinishing());
    }
}
