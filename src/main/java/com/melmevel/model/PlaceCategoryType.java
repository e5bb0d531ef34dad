/*
 * Enumerates app-defined place categories with a string resource, drawable resource and id; MORE
 * is the only constant.
 */
package com.melmevel.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.melmevel.news.malaysia.R;

public enum PlaceCategoryType {
    MORE(R.string.local_classified_more, R.mipmap.ic_category_more, "more");

    /**
     * Static, so these arrays and value are shared by the whole enum, not held per constant.
     */
    public static String mCategoryName[];
    public static String mCategory[];
    public static String mImageUrl[];

    public static String value;

    public int stringRes;
    public int drawableRes;
    public String categoryId;

    PlaceCategoryType(@StringRes int res, @DrawableRes int drawable, String id) {
        stringRes = res;
        drawableRes = drawable;
        categoryId = id;
    }
}
