/*
 * Hosts SectionsFragment in the window's content frame with an up button. The screen slides in
 * from the right when it opens and reverses that animation when it closes.
 */
package com.melmevel.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.melmevel.fragments.SectionsFragment;
import com.melmevel.news.malaysia.R;

/**
 * "My sections" screen, opened from the menu.
 */
public class SectionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate to replace the opening transition of this screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SectionsFragment()).commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_my_sections);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up takes the same path as back, so both use the closing animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass finishes the screen; the transition is replaced right after, so the close
        // zooms in and slides out to the right.
        super.onBackPressed();
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
    }
}
