package com.zaltanex.base;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the game activity. Before Android 6 every permission is granted at
 * install, so nothing is missing there.
 */
public class PermissionsHelper {

    /**
     * The permissions of perms that are not granted, in their order; none for a null list. The
     * overlay permission is granted through its own settings screen, so it is checked as such.
     */
    public static String[] getNotGrantPermissions(Activity activity, String[] perms) {
        List<String> missing = new ArrayList<String>();
        if (perms != null && Build.VERSION.SDK_INT >= 23) {
            for (String perm : perms) {
                boolean granted = Manifest.permission.SYSTEM_ALERT_WINDOW.equals(perm)
                        ? Settings.canDrawOverlays(activity)
                        : activity.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    missing.add(perm);
                }
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Asks the system for perms; the answer comes to the activity's onRequestPermissionsResult.
     * Returns whether a request was made.
     */
    public static boolean requestPermissions(Activity activity, String[] perms, int requestCode) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        activity.requestPermissions(perms, requestCode);
        return true;
    }

    /**
     * The label the system shows for each permission, or its name when it has none.
     */
    public static String[] getPermissionName(Activity activity, String[] perms) {
        PackageManager pm = activity.getPackageManager();
        String[] names = new String[perms.length];
        for (int i = 0; i < perms.length; i++) {
            try {
                names[i] = pm.getPermissionInfo(perms[i], 0).loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                names[i] = perms[i];
            }
        }
        return names;
    }

    /**
     * Whether the app op for drawing over other apps is allowed (the check that Xiaomi and Meizu
     * systems keep up to date).
     */
    public static boolean isFloatWindowOpAllowed(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return ops.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
