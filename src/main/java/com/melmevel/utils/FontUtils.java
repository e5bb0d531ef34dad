/*
 * Applies typefaces to menu items and tab labels. A menu item takes no typeface directly, so
 * changeMenuFont wraps each title in a SpannableString carrying the private TypefaceSpan and
 * recurses into submenus. Tabs are handled by walking the view tree and setting the face on every
 * TextView found.
 */
package com.melmevel.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevel.EumakhApplication;

public class FontUtils {

    /**
     * Sets the app's regular face on every item title of the menu and its submenus.
     */
    public static void changeMenuFont(Context context, Menu menu) {
        Typeface typeface = EumakhApplication.getApplication(context).getLatoRegularTypeface();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                changeMenuFont(context, item.getSubMenu());
            }
            if (item.getTitle() != null) {
                SpannableString title = new SpannableString(item.getTitle());
                // SPAN_INCLUSIVE_INCLUSIVE lets text later inserted at either end of the title
                // take the same face.
                title.setSpan(new TypefaceSpan(typeface), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                item.setTitle(title);
            }
        }
    }

    /**
     * Walks every descendant of the tab layout, so custom tab views that contain TextViews get the
     * face too.
     */
    public static void changeTabsFont(Context context, TabLayout tabLayout, Typeface typeface) {
        setTypeface(tabLayout, typeface);
    }

    private static void setTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTypeface(group.getChildAt(i), typeface);
            }
        }
    }

    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Drawing applies the same paint changes as measuring, so text is measured and drawn
            // with one face.
            updateMeasureState(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
            // Adds subpixel positioning to the existing paint flags instead of replacing them.
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
