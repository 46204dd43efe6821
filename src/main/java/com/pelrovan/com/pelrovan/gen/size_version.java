package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class size_version {

    /** The app's versionName, "" when the package manager does not know the app. */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The screen's width x height in pixels, as "480x800". */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
