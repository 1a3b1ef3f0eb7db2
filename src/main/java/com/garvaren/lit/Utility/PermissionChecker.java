/*
 * Reports whether both the camera and microphone permissions are granted.
 */
package com.garvaren.lit.Utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {

    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    private static int [] checkPermissionStatuses(Context context) {
        int [] statuses = new int[PERMISSIONS.length];

        // Indexes are fixed to the order of PERMISSIONS, so reordering or extending that array
        // requires changing these lines too.
        statuses[0] = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        statuses[1] = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

        return statuses;
    }

    public static boolean hasPermissions(Context context) {
        boolean allGood = true;
        // Before Android 6.0 permissions are granted at install, so the check is skipped and true
        // is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int [] statuses = checkPermissionStatuses(context);

            // Each entry must be PERMISSION_GRANTED; one denial makes the result false.
            for (int i = 0; i < statuses.length; i++) {
                if (PERMISSIONS[i].equals(Manifest.permission.CAMERA)) {
                    allGood = allGood && (statuses[i] == PackageManager.PERMISSION_GRANTED);
                } else if (PERMISSIONS[i].equals(Manifest.permission.RECORD_AUDIO)) {
                    allGood = allGood && statuses[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
        }
        return allGood;
    }
}
