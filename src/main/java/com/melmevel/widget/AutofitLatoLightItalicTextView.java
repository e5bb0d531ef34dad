/*
 * Applies the app's Lato light italic typeface to an autofit text view. The shorter constructors
 * chain to the three-argument one, so every construction path reaches the typeface call.
 */
package com.melmevel.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melmevel.EumakhApplication;

import me.grantland.widget.AutofitTextView;

/**
 * AutofitLatoLightItalicTextView
 */
public class AutofitLatoLightItalicTextView extends AutofitTextView {

    public AutofitLatoLightItalicTextView(Context context) {
        this(context, null);
    }

    public AutofitLatoLightItalicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutofitLatoLightItalicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skipped in the layout editor preview, so the preview renders without asking the
        // application for the typeface.
        if (!isInEditMode()) {
            setTypeface(EumakhApplication.getApplication(context).getLatoLightItalicTypeface());
        }
    }

}
