/*
 * Small static helpers for colouring the status bar, reading the app's version code as text, and
 * showing a short toast.
 */
package com.syreria.business.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.WindowManager;
import android.widget.Toast;

public class Tools {

    /**
     * 状态栏颜色
     */
    public static void setTranslucentStatus(Activity activity, int colorRes) {
        // A status bar colour exists only from API 21 on, and below that the method does nothing;
        // the flag must be set for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    /**
     * 清单里的versionCode
     */
    public static String getVersionCode(Context context) {
        try {
            // Appending "" turns the int into text, so versionCode 12 becomes "12"; a package that
            // cannot be found gives "0".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
