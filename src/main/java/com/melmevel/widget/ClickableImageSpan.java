/*
 * An image span built from a drawable that leaves the handling of a tap on it to each subclass
 * through onClick.
 */
package com.melmevel.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

public abstract class ClickableImageSpan extends ImageSpan {


    public ClickableImageSpan(final Drawable d) {
        super(d);
    }

    public abstract void onClick(View widget);

}
