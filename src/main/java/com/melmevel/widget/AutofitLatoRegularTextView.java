/*
 * Applies the app's Lato regular typeface to an autofit text view. The shorter constructors chain
 * to the three-argument one, so every path sets the typeface.
 */
package com.melmevel.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melmevel.EumakhApplication;

import me.grantland.widget.AutofitTextView;

/**
 * AutofitLatoRegularTextView
 */
public class AutofitLatoRegularTextView extends AutofitTextView {

    public AutofitLatoRegularTextView(Context context) {
        this(context, null);
    }

    public AutofitLatoRegularTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutofitLatoRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skipped in the layout editor preview, so the preview renders without asking the
        // application for the typeface.
        if (!isInEditMode()) {
            setTypeface(EumakhApplication.getApplication(context).getLatoRegularTypeface());
        }
    }

}
