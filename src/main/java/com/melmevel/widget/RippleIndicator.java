/*
 * Inflates a single image and starts a looping ripple animation on it as soon as the view is
 * built, with no start or stop calls for callers.
 */
package com.melmevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmevel.news.malaysia.R;

public class RippleIndicator extends RelativeLayout {
    private ImageView mRippleView;
    private Context mContext;

    public RippleIndicator(Context context) {
        this(context, null);
    }

    public RippleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.ripple_indicator, this, true);
        mRippleView = (ImageView) findViewById(R.id.indicator_ripple);
        setupIndicatorRipple();
    }

    /**
     * The animation starts in the constructor, before the view is attached, and is never stopped
     * here. How it repeats is defined by the animation resource.
     */
    private void setupIndicatorRipple() {
        Animation rippleAnim = AnimationUtils.loadAnimation(mContext, R.anim.ripple);
        mRippleView.startAnimation(rippleAnim);
    }

}
