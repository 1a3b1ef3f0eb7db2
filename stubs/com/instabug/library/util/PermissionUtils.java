// Stand-in for Instabug's permission helper (the Instabug SDK is not served): runtime permission requests from a fragment.
package com.instabug.library.util;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * Runs onGranted when the permission is already held. Otherwise runs onDenied and asks for it;
     * the answer arrives in the fragment's onRequestPermissionsResult under requestCode.
     */
    public static void requestPermission(Fragment fragment, String permission, int requestCode, Runnable onDenied, Runnable onGranted) {
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
            onGranted.run();
        } else {
            onDenied.run();
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
    }
}
