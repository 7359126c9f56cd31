/*
 * Finds an installed app market from a preference list and opens this app's detail page in that
 * market.
 */
package com.jalmetor.facekey.main.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class UpdateApkUtil {
    /**
     * The first of the given app markets that is installed, or "" when none is.
     */
    public static String chooseAppStore(Context context, String[] pkgs) {
        for (String pkg : pkgs) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // which moves on to the next candidate. The order of pkgs therefore sets the
                // priority.
                context.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return "";
    }

    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        intent.setPackage(marketPkg);
        // NEW_TASK lets a non-activity context start the market screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
