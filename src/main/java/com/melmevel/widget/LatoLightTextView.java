/*
 * Displays text in the light typeface that the application object supplies, set once at
 * construction, so a layout only has to name this class to get the font.
 */
package com.melmevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melmevel.EumakhApplication;

public class LatoLightTextView extends TextView {
    public LatoLightTextView(Context context) {
        this(context, null);
    }

    public LatoLightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LatoLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor's preview the typeface lookup is skipped and the view keeps its
        // default font.
        if (!isInEditMode()) {
            setTypeface(EumakhApplication.getApplication(context).getLatoLightTypeface());
        }
    }

}
