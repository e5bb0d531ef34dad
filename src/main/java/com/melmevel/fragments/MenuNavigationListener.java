/*
 * Handles taps in the side navigation menu by item id. Most items start another activity. Rate and
 * share call back into the menu fragment, and feedback goes to FeedbackAndContactsUtils. Every id,
 * unknown ones included, returns true, which tells NavigationView the selection was handled and
 * shows the item as selected.
 */
package com.melmevel.fragments;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;

import com.melmevel.activity.DeliveryActivity;
import com.melmevel.activity.EditionContainerActivity;
import com.melmevel.activity.FavoritesActivity;
import com.melmevel.activity.SectionsActivity;
import com.melmevel.activity.SettingsActivity;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.FeedbackAndContactsUtils;

class MenuNavigationListener implements NavigationView.OnNavigationItemSelectedListener {
    final MenuFragment fragment;

    MenuNavigationListener(MenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == R.id.nav_bookmark) {
            Intent intent = new Intent(fragment.getContext(), FavoritesActivity.class);
            fragment.startActivity(intent);

            // bookmark
        } else if (id == R.id.nav_my_sections) {
            Intent intent = new Intent(fragment.getContext(), SectionsActivity.class);
            fragment.startActivity(intent);
            // System.gc only asks the runtime to collect garbage; the navigation does not depend
            // on it.
            System.gc();

        } else if (id == R.id.nav_language) {
            // The language item replaces the current screen. It launches the edition language
            // setup, finishes this activity, and sets slide-in-right and zoom-out as the
            // transition. The other items instead stack a new activity on top.
            EditionContainerActivity.launch(fragment.getActivity(),
                    EditionLanguageFragment.class, null, null);
            fragment.getActivity().finish();
            fragment.getActivity().overridePendingTransition(
                    R.anim.slide_in_right, R.anim.zoom_out);
            System.gc();

        } else if (id == R.id.nav_notification) {
            Intent intent = new Intent(fragment.getContext(), DeliveryActivity.class);
            // Tags the delivery screen with the sidebar as its referrer.
            intent.putExtra("ARGS_REFERRER", "app sidebar");
            fragment.startActivity(intent);
            // manage notifications

        } else if (id == R.id.nav_rate_app) {
            fragment.setupRateApp();
            // rate app

        } else if (id == R.id.nav_share_app) {
            fragment.setupShareApp();
            // share app
        } else if (id == R.id.nav_feedback) {
            FeedbackAndContactsUtils.sendFeedback(fragment.getContext(), 0);

        } else if (id == R.id.nav_ab_testing) {
            Intent intent = new Intent(fragment.getContext(), SettingsActivity.class);
            fragment.startActivity(intent);
        }

        return true;
    }
}
