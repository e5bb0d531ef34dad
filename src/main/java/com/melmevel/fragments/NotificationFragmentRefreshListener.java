/*
 * Connects a swipe-to-refresh gesture on the notification screen to the fragment, so each pull
 * calls getNotifications again.
 */
package com.melmevel.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

class NotificationFragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final NotificationFragment fragment;

    NotificationFragmentRefreshListener(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.getNotifications();
    }
}
