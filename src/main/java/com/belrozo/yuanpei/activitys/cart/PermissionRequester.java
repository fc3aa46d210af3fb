/*
 * Routes runtime permission requests for OffLinePaymentActivity: camera, reading external storage
 * for the album, and writing external storage, under request codes 0, 1 and 2. Each request method
 * calls the matching granted callback at once when the permission is already held, and otherwise
 * asks the system. The activity must forward its permission result to onRequestPermissionsResult
 * so that the same callbacks fire after the system dialog.
 */
package com.belrozo.yuanpei.activitys.cart;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PermissionRequester {

    /**
     * Each array holds one permission, so verifyPermissions on the result checks a single grant.
     */
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };
    private static final String[] ALBUM_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestCameraPermission(final OffLinePaymentActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            // A held camera permission leads to onCameraPermissionGranted, both here and in case 0
            // below.
            activity.onCameraPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity,
                    CAMERA_PERMISSIONS, 0);
        }
    }

    /**
     * Album access asks only for read permission, and code 1 ties the reply to case 1 below.
     */
    static void requestAlbumPermission(final OffLinePaymentActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, ALBUM_PERMISSIONS)) {
            activity.onAlbumPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity,
                    ALBUM_PERMISSIONS, 1);
        }
    }

    /**
     * Write permission uses code 2, and both paths end in onPermissionGranted rather than a
     * storage-named callback.
     */
    static void requestStoragePermission(final OffLinePaymentActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity,
                    STORAGE_PERMISSIONS, 2);
        }
    }

    /**
     * For apps targeting below M, a result that arrives while the permission is still not held is
     * dropped without any callback. A grant calls the granted callback. A denial calls the denied
     * callback only when no rationale should be shown, which after a refusal usually means the
     * user chose not to be asked again. Otherwise nothing happens.
     */
    static void onRequestPermissionsResult(final OffLinePaymentActivity activity, final int requestCode, final int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onCameraPermissionGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                        activity.showCameraPermissionDenied();
                    }
                }
                break;
            case 1:
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(activity, ALBUM_PERMISSIONS)) {
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onAlbumPermissionGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, ALBUM_PERMISSIONS)) {
                        activity.showAlbumPermissionDenied();
                    }
                }
                break;
            case 2:
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onPermissionGranted();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                        activity.showStoragePermissionDenied();
                    }
                }
                break;
            // Codes not issued by this class, such as those from other requests in the activity,
            // fall through without effect.
            default:
                break;
        }
    }

}
