/*
 * Checks and requests the runtime permissions the SDK needs, currently only external storage
 * writing, and reports the outcome through a static listener. checkPermission lets callers test
 * without opening any screen. onCreate collects the missing permissions and either asks for them
 * or reports allow and finishes at once. onRequestPermissionsResult turns the user's answers into
 * a single allow or deny and then closes the activity. The listener must be set before the
 * activity starts, or the results are dropped.
 */
package com.iqiyi.sdk.platform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.selnorio.plugin.utils.GameLog;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheckActivity extends FragmentActivity {

    /**
     * Static, so it is shared by every instance and outlives the activity; when it is null, both
     * outcomes are silently ignored.
     */
    private static GamePlatformCheckPermissionListener permissionListener;
    private final static int PERMISSION_REQUEST_CODE = 110;
    private static String[] permissionGroup = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private List<String> unauthorizedPermissions = new ArrayList<String>();

    public static void setPermissionListener(GamePlatformCheckPermissionListener listener) {
        PermissionCheckActivity.permissionListener = listener;
    }

    /**
     * Returns true only if every entry in permissionGroup is granted, and stops at the first
     * missing one.
     */
    public static boolean checkPermission(Activity activity) {
        boolean flag = true;

        for (String permission : permissionGroup) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getUnauthorizedPermissions(this);

        // If nothing is missing, for example because access was granted after the caller's check,
        // allow is reported without showing a dialog.
        if (unauthorizedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this, unauthorizedPermissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        } else {
            if (null != permissionListener)
                permissionListener.onAllow();
            finish();
        }
    }

    private void getUnauthorizedPermissions(Activity activity) {
        for (String permission : permissionGroup) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                unauthorizedPermissions.add(permission);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every requested permission must match an entry in the results with a granted value. Any
        // denial stops the search with deny, and an empty results array, as when the request is
        // interrupted, leaves flag false and also reports deny.
        if (PERMISSION_REQUEST_CODE == requestCode) {
            boolean flag = false;
            for (String permission : unauthorizedPermissions) {
                for (int i = 0; i < permissions.length; i++) {
                    GameLog.log_d("permission : " + permissions[i]);
                    if (TextUtils.equals(permission, permissions[i])) {
                        int grant = grantResults[i];
                        if (PackageManager.PERMISSION_GRANTED != grant) {
                            flag = false;
                            break;
                        } else
                            flag = true;
                    }
                }

                if (!flag)
                    break;
            }

            if (flag) {
                if (null != permissionListener)
                    permissionListener.onAllow();
            } else {
                if (null != permissionListener)
                    permissionListener.onDeny();
            }
            // The activity closes after either outcome; results with a different request code are
            // ignored and leave it open.
            finish();
        }
    }
}
