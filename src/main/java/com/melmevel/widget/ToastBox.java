/*
 * Shows a spinner with a message, and short text notices that hide themselves after a delay.
 * loading() cancels any pending auto-hide, shows the box, sets its text and spins the icon.
 * toast() only replaces the text and schedules a hide on the shared handler, so it shows only
 * while the box is already visible. dismiss() hides immediately.
 */
package com.melmevel.widget;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.news.malaysia.R;

public class ToastBox extends LinearLayout {
    private ImageView loadingIcon;
    private FrameLayout loadingLayout;
    private TextView toastTextView;
    /**
     * Durations are in milliseconds and are used as the delay before a toast hides the box.
     */
    public static final long DURATION_LONG = 2000L;
    public static final long DURATION_NORMAL = 1000L;
    public static final long DURATION_SHORT = 500L;
    /**
     * Created with the view on the constructing thread. All pending hides are queued here, so one
     * removeCallbacksAndMessages call cancels them all.
     */
    private final Handler hideHandler = new Handler();

    public ToastBox(Context context) {
        this(context, null);
    }

    public ToastBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.toast_box, this, true);
        loadingIcon = (ImageView) findViewById(R.id.ivIcon);
        loadingLayout = (FrameLayout) findViewById(R.id.flLoading);
        toastTextView = (TextView) findViewById(R.id.toast_text);
        setVisibility(GONE);
    }

    public void loading() {
        loading(R.string.loading);
    }

    public void loading(@StringRes int message) {
        // Drops hides queued by earlier toasts. Otherwise a toast from just before would hide this
        // new loading state when its delay runs out.
        hideHandler.removeCallbacksAndMessages(null);
        setVisibility(VISIBLE);
        loadingLayout.setVisibility(VISIBLE);
        toastTextView.setText(getContext().getString(message));

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        loadingIcon.startAnimation(animation);
    }

    /**
     * Pending toast hides are not cancelled here. They only set GONE again, which has no further
     * effect.
     */
    public void dismiss() {
        setVisibility(GONE);
    }

    /**
     * Each call queues its own hide, so the earliest delay wins. For example, toast("A", 2000)
     * followed 100 ms later by toast("B", 500) hides the box at about 600 ms, showing "B".
     */
    public void toast(String message, long duration) {
        toastTextView.setText(message);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        };
        hideHandler.postDelayed(runnable, duration);
    }

    public void toast(String message) {
        toast(message, DURATION_SHORT);
    }

    /**
     * Uses the short duration, so the failure text stays for 500 ms.
     */
    public void toastDataLoadingFailure() {
        toast(getContext().getString(R.string.loading_data_failed));
    }

}
