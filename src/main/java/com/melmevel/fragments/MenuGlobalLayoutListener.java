/*
 * Waits for the navigation view's layout pass, then applies the app font to its menu items through
 * FontUtils. The listener unregisters itself first, so the font change runs once and any later
 * layouts do not call it again.
 */
package com.melmevel.fragments;

import android.view.Menu;
import android.view.ViewTreeObserver;

import com.melmevel.utils.FontUtils;

class MenuGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MenuFragment fragment;

    MenuGlobalLayoutListener(MenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Remove our listener
        fragment.navigationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        Menu menu = fragment.navigationView.getMenu();
        FontUtils.changeMenuFont(fragment.getContext(), menu);
    }
}
