/*
 * Shows whatever fragment class the intent names in the window's content frame, with an up button,
 * and starts FeedActivity with ARGS_SECTION_CHANGE when the user leaves. launch packs the
 * fragment's class name, its arguments and an optional title into extras. onCreate rebuilds the
 * fragment from those extras.
 */
package com.melmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.melmevel.news.malaysia.R;

/**
 * Hosts one settings fragment in place of the home, which its caller finishes; leaving it starts
 * the home again so it loads the chosen edition and language.
 */
public class EditionContainerActivity extends BaseActivity {

    private static final String EXTRA_FRAGMENT = "fragment";
    private static final String EXTRA_ARGS = "args";
    private static final String EXTRA_TITLE = "title";

    /**
     * The class travels by name in the intent; Fragment.instantiate then needs it to have a public
     * no-argument constructor.
     */
    public static void launch(FragmentActivity activity, Class<? extends Fragment> fragmentClass,
                              Bundle args, String title) {
        Intent intent = new Intent(activity, EditionContainerActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        intent.putExtra(EXTRA_ARGS, args);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT),
                    getIntent().getBundleExtra(EXTRA_ARGS));
            // android.R.id.content is the window's content frame, so no layout file is needed.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            // A null title falls back to the edition string.
            actionBar.setTitle(title != null ? title : getString(R.string.edition_your_edition));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so both ways out restart the feed.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass is never called here: leaving always starts the feed with the
        // section-change flag and then finishes this screen.
        Intent intent = new Intent(this, FeedActivity.class);
        intent.putExtra(FeedActivity.ARGS_SECTION_CHANGE, true);
        startActivity(intent);
        finish();
        // Called right after finish so the exit uses the zoom and slide animations.
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
    }
}
