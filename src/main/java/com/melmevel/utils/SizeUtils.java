package com.melmevel.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.melmevel.news.malaysia.R;

public class SizeUtils {

    private static final int BOTTOM_NAVIGATION_HEIGHT_DP = 56;

    public static int convertDipToPixels(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The height left for one feed page: the screen less the status bar, the toolbar and the
     * bottom navigation.
     */
    public static int getFeedsPageHeight(Context context) {
        return getScreenSize(context)[1] - getSectionPageYPosition(context)
                - convertDipToPixels(context, BOTTOM_NAVIGATION_HEIGHT_DP);
    }

    /**
     * The width of a feed item's content: the screen less the item's side margins.
     */
    public static float getFeedItemWidth(Context context) {
        return getScreenSize(context)[0] - 2 * context.getResources().getDimension(R.dimen.margin_medium);
    }

    /**
     * Where a section page starts on screen: below the status bar and the toolbar.
     */
    public static int getSectionPageYPosition(Context context) {
        Resources res = context.getResources();
        int statusBar = 0;
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBar = res.getDimensionPixelSize(id);
        }
        TypedValue value = new TypedValue();
        int toolbar = context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)
                ? TypedValue.complexToDimensionPixelSize(value.data, res.getDisplayMetrics()) : 0;
        return statusBar + toolbar;
    }
}
