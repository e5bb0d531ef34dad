/*
 * Shows an animated loading indicator and reports two stages of waiting too long to a listener.
 * loading() makes the box visible, plays a shrink-fade-in on the inner frame and then spins the
 * icon, and arms a first timer. If the box is still visible when that timer fires, the listener
 * gets onTimeout and a second timer is armed for onFurtherTimeout. dismiss() plays the fade-out
 * and only disarms both timers and hides the box once that animation ends. The timers run on a
 * Handler created on the thread that calls loading(), so that thread needs a Looper.
 */
package com.melmevel.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmevel.news.malaysia.R;

public class LoadingBox extends LinearLayout {
    private ImageView loadingIcon;
    private FrameLayout loadingLayout;
    /**
     * Both timeouts are in milliseconds. With the default, onTimeout fires 15000 ms after
     * loading() and onFurtherTimeout 20000 ms after that, 35000 ms in all.
     */
    private static final int TIMEOUT = 15 * 1000;
    private static final int FURTHER_TIMEOUT = 20 * 1000;
    /**
     * Replaced on each arming. The runnables are removed through whichever instance is current
     * before a new one is made, so a repeated loading() call restarts the countdown rather than
     * stacking timers.
     */
    private Handler handler;
    private TimeoutListener listener;

    public LoadingBox(Context context) {
        this(context, null);
    }

    public LoadingBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.loading_box, this, true);
        loadingIcon = (ImageView) findViewById(R.id.ivIcon);
        loadingLayout = (FrameLayout) findViewById(R.id.flLoading);
        // The box starts hidden until loading() is called.
        setVisibility(GONE);
    }

    public void loading() {
        loading(TIMEOUT);
    }

    public void loading(int timeout) {
        setVisibility(VISIBLE);
        loadingLayout.setVisibility(VISIBLE);
        // The icon's rotation starts only after this fade-in ends, so the spinner does not turn
        // while the frame is still growing in.
        Animation layoutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_fade_in);
        layoutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation iconAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
                loadingIcon.startAnimation(iconAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loadingLayout.startAnimation(layoutAnim);
        // Clears both stages, so a further timeout pending from an earlier round cannot fire into
        // this one.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(furtherTimeoutRunnable);
        }
        handler = new Handler();
        handler.postDelayed(timeoutRunnable, timeout);
    }

    /**
     * Visibility stays VISIBLE until the fade-out finishes. A timer that fires during the
     * animation can still reach the listener.
     */
    public void dismiss() {
        Animation layoutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_fade_out);
        layoutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (handler != null) {
                    handler.removeCallbacks(timeoutRunnable);
                    handler.removeCallbacks(furtherTimeoutRunnable);
                }
                loadingLayout.setVisibility(GONE);
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loadingLayout.startAnimation(layoutAnim);
    }

    /**
     * Runs only while the box is visible and has a listener. Without one, no second stage is armed
     * and onFurtherTimeout never fires for this round.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() == VISIBLE && listener != null) {
                listener.onTimeout();
                if (handler != null) {
                    handler.removeCallbacks(furtherTimeoutRunnable);
                }
                handler = new Handler();
                handler.postDelayed(furtherTimeoutRunnable, FURTHER_TIMEOUT);
            }
        }
    };

    /**
     * Uses the same guard as the first stage: a box hidden by dismiss() or with no listener gets
     * no callback.
     */
    private Runnable furtherTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() == VISIBLE && listener != null) {
                listener.onFurtherTimeout();
            }
        }
    };

    public void setOnTimeoutListener(TimeoutListener listener) {
        this.listener = listener;
    }

    /**
     * onTimeout always comes before onFurtherTimeout, and the second is armed only inside the
     * first stage's callback.
     */
    public interface TimeoutListener {
        void onTimeout();

        void onFurtherTimeout();
    }
}
