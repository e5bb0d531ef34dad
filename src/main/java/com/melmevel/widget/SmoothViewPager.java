package com.melmevel.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pager of the welcome steps: moves only by smooth setCurrentItem calls when paging is disabled.
 */
public class SmoothViewPager extends CustomViewPager {

    public SmoothViewPager(Context context) {
        super(context);
    }

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
