/*
 * A web view that wraps every callback passed to startActionMode, so that in the text-selection
 * menu a tap on the third item runs the second item's action and then notifies a share listener.
 * The listener is stored by setCustomActionModeListener and read at click time, so it can be set
 * before or after a selection starts. With no listener set, every click goes to the platform's
 * callback unchanged.
 */
package com.melmevel.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

/**
 * CustomActionModeWebView
 */
public class CustomActionModeWebView extends WebView {

    /**
     * Read on each action item click; null turns the share redirect off.
     */
    private CustomActionModeListener mListener;

    public CustomActionModeWebView(Context context) {
        super(context);
    }

    public CustomActionModeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomActionModeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomActionModeWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomActionModeWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Older entry point; the platform only ever sees the wrapper, so clicks pass through the
     * redirect in ActionModeCallbacks.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ActionModeCallbacks actionModeCallback = new ActionModeCallbacks(callback);
        return super.startActionMode(actionModeCallback);
    }

    /**
     * A Callback2 also positions the floating toolbar, but ActionModeCallbacks only implements
     * Callback. So for a Callback2 an anonymous Callback2 forwards the four menu calls to the
     * wrapper and onGetContentRect to the original, which keeps the original positioning.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        final ActionModeCallbacks actionModeCallback = new ActionModeCallbacks(callback);
        // A plain Callback has no content rect to keep, so the wrapper alone is enough.
        if (!(callback instanceof ActionMode.Callback2)) {
            return super.startActionMode(actionModeCallback, type);
        }
        final ActionMode.Callback2 original = (ActionMode.Callback2) callback;
        return super.startActionMode(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return actionModeCallback.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return actionModeCallback.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return actionModeCallback.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionModeCallback.onDestroyActionMode(mode);
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                original.onGetContentRect(mode, view, outRect);
            }
        }, type);
    }

    /**
     * Forwards every call to the wrapped callback, except for the share redirect in
     * onActionItemClicked.
     */
    private class ActionModeCallbacks implements ActionMode.Callback {

        private WebView webview;
        private ActionMode.Callback callback;

        public ActionModeCallbacks(ActionMode.Callback callback) {
            this.callback = callback;
            this.webview = webview;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return callback.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return callback.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // the third menu item is handled as share: run the second item first, then notify the listener
            if (mode.getMenu().size() > 2 && mode.getMenu().getItem(2).getItemId() == item.getItemId() && mListener != null) {
                // Index 1 is the second item; the original callback gets it in place of the
                // clicked one, and returning true marks the click as handled.
                MenuItem shareItem = mode.getMenu().getItem(1);
                callback.onActionItemClicked(mode, shareItem);
                mListener.onShare();
                return true;
            } else {
                // All other clicks, and every click when no listener is set or the menu has two or
                // fewer items, reach the original unchanged.
                return callback.onActionItemClicked(mode, item);
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            callback.onDestroyActionMode(mode);
        }
    }

    /**
     * Takes effect on the next action item click.
     */
    public void setCustomActionModeListener(CustomActionModeListener listener) {
        mListener = listener;
    }

    /**
     * When text selected to share
     */
    public interface CustomActionModeListener {
        /**
         * Called after the second menu item's action has run for a tap on the third item.
         */
        void onShare();
    }

}
