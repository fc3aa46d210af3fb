package com.belrozo.yuanpei.fragment;

import android.Manifest;
import android.os.Build;

import com.belrozo.yuanpei.permission.util.PermissionChecker;

/**
 * Handles the CALL_PHONE request for UserFragment. The request code 3 used in requestPermission
 * must match the one checked in handleResult.
 */
final class PermissionHelper {
    private static final String[] CALL_PHONE_PERMISSIONS = {Manifest.permission.CALL_PHONE};

    static void requestPermission(UserFragment fragment) {
        if (PermissionChecker.hasPermissions(fragment.getActivity(), CALL_PHONE_PERMISSIONS)) {
            fragment.onCallPermissionGranted();
        } else {
            fragment.requestPermissions(CALL_PHONE_PERMISSIONS, 3);
        }
    }

    static void handleResult(UserFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 3) {
            // Apps targeting below API 23 stop here while the permission is still missing
            if (PermissionChecker.getTargetSdk(fragment.getActivity()) < Build.VERSION_CODES.M
                    && !PermissionChecker.hasPermissions(fragment.getActivity(), CALL_PHONE_PERMISSIONS)) {
                return;
            }
            if (PermissionChecker.allGranted(grantResults)) {
                fragment.onCallPermissionGranted();
            } else if (!PermissionChecker.shouldShowRationale(fragment.getActivity(), CALL_PHONE_PERMISSIONS)) {
                fragment.onCallPermissionDenied();
            }
        }
    }

}
