/*
 * Displays text in the light italic typeface that the application object supplies, set once at
 * construction, so a layout only needs to name this class to get the font.
 */
package com.melmevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melmevel.EumakhApplication;

public class LatoLightItalicTextView extends TextView {
    public LatoLightItalicTextView(Context context) {
        this(context, null);
    }

    public LatoLightItalicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LatoLightItalicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor's preview the typeface lookup is skipped and the view keeps its
        // default font.
        if (!isInEditMode()) {
            setTypeface(EumakhApplication.getApplication(context).getLatoLightItalicTypeface());
        }
    }

}
