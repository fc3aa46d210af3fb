/*
 * Starts one ShopServer per test class and gives each test a clean app state: freshState resets
 * the server and drops cached singletons. open and next start activities from real intents through
 * Robolectric and remember their controllers. closeScreens waits for outstanding requests, then
 * destroys those screens newest first. Requests run on OkHttp threads, while their results are
 * handled on the main looper, which advances only when idle, passTime or waitFor runs it.
 */
package com.belrozo.yuanpei;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrozo.yuanpei.db.CartDatabase;
import com.belrozo.yuanpei.server.ShopServer;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Runs the app as a user does: the replacement shop server, real screens started from real intents. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ShopServer server;
    /**
     * Controllers of every screen this test opened, in opening order, for closeScreens to tear
     * down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // before the Application reads ApiUrls
        server = ShopServer.start();
    }

    @Before
    public void freshState() throws Exception {
        // Resets the server before each test; later tests log in with the usual passwords even
        // after one test has changed a password.
        server.reset();
        // the app's singletons outlive Robolectric's per-test Application
        clearStatic(UserInfoStore.class, "instance");
        clearStatic(CartDatabase.class, "instance");
    }

    @After
    public void closeScreens() throws Exception {
        // replies still on their way land while their screens are open, not in the next test
        awaitReplies();
        idle();
        // Destroyed newest first, as a back stack unwinds, so a screen is never destroyed before
        // the screens it started.
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed by the app
            }
        }
    }

    /** Waits until the server has answered every request the app sent. */
    protected static void awaitReplies() throws Exception {
        // Uses the dispatcher of ViseHttp's shared OkHttp client. Zero running plus queued calls
        // means no request is in flight, though replies may still wait on the main looper, which
        // waitFor idles.
        okhttp3.Dispatcher requests = com.vise.xsnow.http.ViseHttp.CONFIG().getOkHttpClient().dispatcher();
        waitFor(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity from an intent, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws Exception {
        // The intent must name a component; one without a component fails here with
        // NullPointerException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        // setup takes the activity through create, start and resume and makes it visible; idle
        // then runs what those callbacks posted.
        controller.setup();
        idle();
        return controller.get();
    }

    protected <T extends Activity> T open(Class<T> type) throws Exception {
        return open(new Intent(app(), type));
    }

    /** The launcher activity of the manifest. */
    protected Activity launch() throws Exception {
        return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Opens the screen the app asked for last. */
    protected Activity next() throws Exception {
        // Consumes the intent, so the same request is never opened twice.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started");
        }
        return open(intent);
    }

    protected static void idle() {
        // Runs every task due on the main looper at the current clock, without moving time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void passTime(long seconds) {
        // Advances the looper clock by the given seconds and runs the delayed tasks that fall due,
        // with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Lets the main looper run until the condition holds (replies from the server arrive on it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle, so one that already holds returns at
        // once. Between checks the looper runs and the thread sleeps 20 ms so network threads can
        // post. The ten-second deadline is real time.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** Logs in a member of the server's seed data, as LoginActivity stores it. */
    protected static void loginMember() {
        // The name and password are the ones the login tests use successfully; the token is left
        // empty.
        UserInfoStore.getInstance(app()).saveLogin("13800000001", "123456", "会员", "", "1001", "ST001");
    }

    protected static void enterAsVisitor() {
        String youke = app().getString(R.string.common_youke);
        // The visitor string serves as both name and type, with every other field empty.
        UserInfoStore.getInstance(app()).saveLogin(youke, "", youke, "", "", "");
    }

    /**
     * Sets the text directly, so text watchers run but no key or editor action is sent.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // Idles afterwards, so work the click posted to the main looper has run before the caller
        // looks.
        activity.findViewById(id).performClick();
        idle();
    }

    /** The text of the last toast (ToastUtils shows it in its own layout). */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = toast.getView().findViewById(R.id.custom_toast_text);
        // If the toast has no custom text view, the plain toast text is used instead; null means
        // no toast has been shown.
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a user sees on the screen. */
    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown also checks every ancestor, so hidden branches are skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText contributes its hint, as the user would see it. Blank texts are
            // dropped and the rest trimmed, collected in depth-first order.
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Starts the app as a member or visitor and waits for the home tab's products. */
    protected Activity home(boolean visitor) throws Exception {
        if (visitor) {
            enterAsVisitor();
        } else {
            loginMember();
        }
        launch();
        passTime(3);
        Activity main = next();
        // A further second lets the pages settle before waiting until the banner pages, the
        // category grid and the product list all have children.
        passTime(1);
        ViewGroup banner = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner_home)).getChildAt(0);
        waitFor(() -> banner.getChildCount() > 0 && ((ViewGroup) main.findViewById(R.id.page_home)).getChildCount() > 0
                && ((ViewGroup) main.findViewById(R.id.rv_product_home)).getChildCount() > 0);
        return main;
    }

    /** The page a ViewPager shows. */
    protected static View shownPage(android.support.v4.view.ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the scroll offset is the one in view; this needs the
            // pager to have settled, hence the passTime calls before it.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Row {@code position} of a list. */
    protected static View row(android.support.v7.widget.RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which then
        // fails here with NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A row of the local cart, as AddCartDialog stores it. */
    protected static void putInCart(String productId, String name, String price, String quantity) {
        // Written straight into CartDatabase with no image URL and with the market price equal to
        // the price.
        com.belrozo.yuanpei.db.CartItem item = new com.belrozo.yuanpei.db.CartItem();
        item.setProductId(productId);
        item.setProductName(name);
        item.setImageUrl("");
        item.setPrice(price);
        item.setMarketPrice(price);
        item.setQuantity(quantity);
        CartDatabase.getInstance(app()).insert(item);
    }

    /** Hands the result the finished screen set back to the screen that started it for a result. */
    protected static void returnTo(Activity parent, Activity child) {
        assertTrue("still open", child.isFinishing());
        // The parent receives the child's start intent together with its result code and data, as
        // if the child had been started for a result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }
}
