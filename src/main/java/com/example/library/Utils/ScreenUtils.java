/*
 * Static helpers that read the Context's display metrics and system resources to convert dp and
 * report screen and status bar sizes in pixels.
 */
package com.example.library.Utils;

import android.content.Context;

/**
 * Screen sizes in pixels and dp conversion.
 */
public class ScreenUtils {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 2.625 is 7.875 + 0.5 =
        // 8.375, giving 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 0 when the system does not define status_bar_height.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
