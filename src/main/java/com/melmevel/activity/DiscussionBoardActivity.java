/*
 * Hosts a DiscussionHomeFragment in a container layout, with slide transitions on entry and exit,
 * and maps the Up button to the back key so both leave the same way.
 */
package com.melmevel.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.melmevel.fragments.DiscussionHomeFragment;
import com.melmevel.news.malaysia.R;

public class DiscussionBoardActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_board_activity);
        overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);
        // Adds the fragment only on a fresh start, since after recreation the fragment manager
        // restores the earlier one, and only when the layout actually has the container.
        if (savedInstanceState == null && findViewById(R.id.fragment_container) != null ) {
            DiscussionHomeFragment discussionsFragment = DiscussionHomeFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,discussionsFragment).commitAllowingStateLoss();
        }
        setupActionBar();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.discussion_board_title);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;

        if (menuItem.getItemId() == android.R.id.home) {
            // Only Up is handled; every other item returns false.
            onBackPressed();
            handled = true;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
