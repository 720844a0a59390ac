// Stand-in for GalleryPick's AppUtils (com.yancy.gallerypick): only getVersionName, which the app calls.
package com.yancy.gallerypick.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * versionName of the installed app ("" if unknown).
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
