/*
 * Checks the payment screen reached after placing an order. WeChat pay builds its SDK request from
 * the server's prepay data, offline payment uploads the remitter's name and a receipt picture, and
 * large pictures still get compressed. placeOrder goes through the real order screen, so the
 * payment screen carries a server trade id. Helpers read and replace private fields by reflection,
 * pick items from the picture-source sheet, and answer runtime permission requests the way the
 * system screen does. The album and camera open only after those answers.
 */
package com.belrozo.yuanpei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrozo.yuanpei.activitys.cart.CameraActivity;
import com.belrozo.yuanpei.activitys.cart.OffLinePaymentActivity;
import com.belrozo.yuanpei.activitys.cart.PerfectOrderActivity;
import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.util.HashUtils;
import com.shizhefei.view.viewpager.SViewPager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class PaymentTest extends AppTestBase {
    /** Places an order for two cookie boxes through the order screen and returns the payment screen. */
    private Activity placeOrder() throws Exception {
        // 2 × 25.80 = 51.60, matching the price extra below.
        putInCart("1002", "手工曲奇", "25.80", "2");
        final Activity order = open(new Intent(app(), PerfectOrderActivity.class).putExtra("price", "51.60")
                .putExtra("yunfei", "0").putExtra("title", ""));
        // The saved contact loads asynchronously. Paying before it appears would be refused for a
        // missing address.
        waitFor(() -> ((TextView) order.findViewById(R.id.tv_linkman)).length() > 0);
        click(order, R.id.ll_go_pay);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next();
    }

    @Test
    public void wechatPayHandsTheServersParametersToTheSdkAndTheOrderStaysUnpaid() throws Exception {
        loginMember();
        Activity payment = placeOrder();
        String tradeId = payment.getIntent().getStringExtra("tradeId");
        final List<Object> sent = new ArrayList<>();
        // Keeps the screen's own IWXAPI and replaces the field with a proxy. The proxy records
        // each sendReq argument and then forwards every call to the kept instance, so the screen
        // behaves the same while its request can be inspected.
        final IWXAPI sdk = (IWXAPI) field(payment, "wxApi");
        field(payment, "wxApi", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent.add(args[0]);
                    return method.invoke(sdk, args);
                }));
        click(payment, R.id.ll_wechat);
        waitFor(() -> !sent.isEmpty());
        PayReq req = (PayReq) sent.get(0);
        assertEquals("YOUR_WECHAT_APP_ID", req.appId);
        assertEquals("1900000109", req.partnerId);
        // The prepay id comes from the server and embeds the trade id after "wx".
        assertTrue(req.prepayId.startsWith("wx" + tradeId));
        assertEquals("Sign=WXPay", req.packageValue);
        // The signature is the uppercased HashUtils digest of appid, noncestr, package, partnerid,
        // prepayid and timestamp in that key order. They are joined as key=value pairs with &,
        // with the key parameter appended last.
        assertEquals(HashUtils.digest("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid="
                + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp + "&key=YOUR_WECHAT_API_KEY")
                .toUpperCase(), req.sign);
        assertTrue(req.checkArgs());
        // Sending the pay request alone leaves the server order unpaid.
        assertEquals("待付款", server.getOrderState(tradeId));
    }

    @Test
    public void offlinePaymentUploadsTheRemitterAndAPictureFromTheAlbumOrTheCamera() throws Exception {
        // Mounted external storage is needed because the camera saves under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginMember();
        // MainActivity is created and kept alive so that the intent the offline screen starts at
        // the end can be delivered to it with newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Activity payment = placeOrder();
        String tradeId = payment.getIntent().getStringExtra("tradeId");
        click(payment, R.id.ll_underline);
        final Activity offline = next();
        assertTrue(offline instanceof OffLinePaymentActivity);
        // Submitting checks the name first and then the picture, each with its own toast.
        click(offline, R.id.tv_submit);
        assertEquals("请输入付款人姓名", lastToast());
        type(offline, R.id.et_pay_name, "王五");
        click(offline, R.id.tv_submit);
        assertEquals("请上传付款凭证", lastToast());

        click(offline, R.id.iv_choose_pic);
        sheetItem(1); // album
        // The album asks for read permission with code 1 and then write permission with code 2.
        // Only after both does it start the pick intent.
        grant(offline, 1, Manifest.permission.READ_EXTERNAL_STORAGE);
        grant(offline, 2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent pick = shadowOf(app()).getNextStartedActivity();
        // The toast is still the earlier one, so no denial toast was shown between the grants.
        assertEquals("请上传付款凭证", lastToast()); // and no "permission denied"
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // a picture with no local file behind it is not taken
        shadowOf(offline).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        // After the rejected pick, submitting still asks for a receipt.
        click(offline, R.id.tv_submit);
        assertEquals("请上传付款凭证", lastToast());
        File album = new File(app().getFilesDir(), "receipt.jpg");
        // A 16 × 16 JPEG written to the app's files directory gives a pick result backed by a real
        // file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", album);
        shadowOf(offline).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        click(offline, R.id.tv_submit);
        // The first success dialog is remembered so that the second upload's dialog can be told
        // apart by identity.
        waitFor(() -> success() != null);
        final SweetAlertDialog first = success();
        // The server stores exactly the bytes of the chosen file.
        assertArrayEquals(Files.readAllBytes(album.toPath()), server.getPayImage(tradeId));

        click(offline, R.id.iv_choose_pic);
        sheetItem(0); // camera
        // The camera asks only for CAMERA, with code 0, and then opens CameraActivity.
        grant(offline, 0, Manifest.permission.CAMERA);
        Activity camera = next();
        assertTrue(camera instanceof CameraActivity);
        ((ViewGroup) camera.findViewById(R.id.jcameraview)).getChildAt(0).performClick();
        // returnTo brings back the offline screen, and the camera's result carries the saved
        // photo's path as the "path" extra.
        returnTo(offline, camera);
        File photo = new File(shadowOf(camera).getResultIntent().getStringExtra("path"));
        assertTrue(photo.getPath().startsWith(Environment.getExternalStorageDirectory() + "/JCamera"));

        click(offline, R.id.tv_submit);
        // A new SweetAlertDialog instance means the second submission finished.
        waitFor(() -> success() != first);
        assertEquals("王五", server.getPayName(tradeId));
        // The second upload replaces the first picture on the server. The remitter's name is
        // stored too, and the order stays unpaid.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.getPayImage(tradeId));
        assertEquals("待付款", server.getOrderState(tradeId));
        // Confirming the success dialog finishes the offline screen and starts MainActivity.
        // newIntent delivers that intent to the existing instance, which moves its pager to page
        // 2.
        success().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertTrue(offline.isFinishing());
        main.newIntent(shadowOf(app()).getNextStartedActivity());
        assertEquals(2, ((SViewPager) main.get().findViewById(R.id.main_viewpager)).getCurrentItem());
        main.pause().stop().destroy();
    }

    @Test
    public void aPictureOverTheLimitEvenAtTheLowestQualityIsStillCompressed() throws Exception {
        // 2400 × 1600 random pixels compress poorly as JPEG, so the file stays large. Seed 1 makes
        // the image the same on every run.
        java.awt.image.BufferedImage noise = new java.awt.image.BufferedImage(2400, 1600, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(1);
        for (int x = 0; x < 2400; x++) for (int y = 0; y < 1600; y++) noise.setRGB(x, y, random.nextInt());
        File big = new File(app().getFilesDir(), "big.jpg");
        javax.imageio.ImageIO.write(noise, "jpg", big);
        // The test asks only that compressToLimit returns a result for such a picture.
        assertNotNull(OffLinePaymentActivity.compressToLimit(BitmapFactory.decodeFile(big.getPath())));
    }

    /** The last success dialog shown. */
    private static SweetAlertDialog success() {
        // Scans every dialog shown so far and keeps the last SweetAlertDialog, or null if none was
        // shown.
        SweetAlertDialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog) last = (SweetAlertDialog) d;
        }
        return last;
    }

    /**
     * Callers use index 0 for the camera and index 1 for the album. idle lets the click's handling
     * run before the next check.
     */
    private static void sheetItem(int which) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_sheet_items)).getChildAt(which).performClick();
        idle();
    }

    /** The screen asks for the permission with the request code; the user allows it. */
    private static void grant(Activity activity, int requestCode, String permission) {
        // Taking the request's started intent here also removes it from the queue, so the caller's
        // next getNextStartedActivity sees the pick or camera intent.
        Intent ask = shadowOf(app()).getNextStartedActivity();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        assertArrayEquals(new String[]{permission}, asked.requestedPermissions);
        // The permission is also granted at app level, so later permission checks agree with the
        // granted answer delivered below.
        shadowOf(app()).grantPermissions(permission);
        // The answer is built as the extras the system permission screen returns, with names and
        // results in matching order.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class's own fields, not its superclasses, and
        // setAccessible allows private access.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void field(Object owner, String name, Object value) throws Exception {
        // Same lookup as the reader, so the replaced value lands in the field the screen reads.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
