/*
 * When tapped, posts a SubscribeMoreEvent on the default event bus for whatever subscriber handles
 * it. This listener changes no section state itself.
 */
package com.melmevel.fragments;

import android.view.View;

import com.melmevel.events.SubscribeMoreEvent;

import org.greenrobot.eventbus.EventBus;

class SelectedSectionsFragmentSubscribeMoreClickListener implements View.OnClickListener {
    final SelectedSectionsFragment fragment;

    SelectedSectionsFragmentSubscribeMoreClickListener(SelectedSectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new SubscribeMoreEvent());
    }
}
