/*
 * Gates UserFragment's phone-call action on the CALL_PHONE permission. requestPermission either
 * calls back at once or asks the system using request code 3. handleResult is fed from the
 * fragment's permission result and maps the answer to the fragment's granted or denied callback.
 */
package com.belrozo.yuanpei.fragment;

import android.Manifest;
import android.os.Build;

import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {
    private static final String[] CALL_PHONE_PERMISSIONS = {Manifest.permission.CALL_PHONE};

    static void requestPermission(UserFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CALL_PHONE_PERMISSIONS)) {
            fragment.onCallPermissionGranted();
        } else {
            fragment.requestPermissions(CALL_PHONE_PERMISSIONS, 3);
        }
    }

    static void handleResult(UserFragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == 3) {
            // Apps targeting below API 23 stop here while the permission is still missing
            if (PermissionUtils.getTargetSdkVersion(fragment.getActivity()) < Build.VERSION_CODES.M
                    && !PermissionUtils.hasSelfPermissions(fragment.getActivity(), CALL_PHONE_PERMISSIONS)) {
                return;
            }
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.onCallPermissionGranted();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), CALL_PHONE_PERMISSIONS)) {
                fragment.onCallPermissionDenied();
            }
        }
    }

}
