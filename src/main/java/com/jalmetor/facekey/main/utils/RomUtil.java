/*
 * Decides from the manufacturer name whether this app may open activities from the background.
 * Makers without such a switch, and the MIUI path when its reflective lookup throws, count as
 * allowed.
 */
package com.jalmetor.facekey.main.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

public class RomUtil {
    /**
     * Vendor "start activities from background" permission: MIUI keeps it as app op 10021, vivo in
     * its permission manager provider (0 = allowed). Other ROMs have no such switch.
     */
    public static boolean isBackgroundStartAllowed(Context context) {
        String maker = Build.MANUFACTURER.toLowerCase();
        if (maker.contains("xiaomi")) {
            try {
                AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // The overload that takes an int op code is reached by reflection.
                Object mode = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                        .invoke(ops, 10021, Process.myUid(), context.getPackageName());
                return (Integer) mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                return true;
            }
        }
        if (maker.contains("vivo")) {
            Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
            try (Cursor c = context.getContentResolver().query(uri, null, "pkgname = ?",
                    new String[]{context.getPackageName()}, null)) {
                // A null cursor, or no row for this package, falls through to the final true.
                if (c != null && c.moveToFirst()) {
                    // getColumnIndex returns -1 for an absent column, which makes getInt throw.
                    // That exception is caught below, and the method then returns true.
                    return c.getInt(c.getColumnIndex("currentstate")) == 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
