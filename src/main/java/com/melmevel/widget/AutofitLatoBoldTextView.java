/*
 * Applies the app's Lato bold typeface to an autofit text view. The one- and two-argument
 * constructors chain to the three-argument one, so every construction path sets the typeface.
 */
package com.melmevel.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melmevel.EumakhApplication;

import me.grantland.widget.AutofitTextView;

/**
 * AutofitLatoBoldTextView
 */
public class AutofitLatoBoldTextView extends AutofitTextView {

    public AutofitLatoBoldTextView(Context context) {
        this(context, null);
    }

    public AutofitLatoBoldTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutofitLatoBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skipped in the layout editor preview, so the preview renders without asking the
        // application for the typeface.
        if (!isInEditMode()) {
            setTypeface(EumakhApplication.getApplication(context).getLatoBoldTypeface());
        }
    }

}
