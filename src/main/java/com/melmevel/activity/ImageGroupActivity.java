package com.melmevel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melmevel.fragments.ImageGridFragment;
import com.melmevel.fragments.ImageListFragment;
import com.melmevel.news.malaysia.R;

/**
 * Hosts an item's images (extra "item"), as a grid when extra "grid" is set, else as a list.
 */
public class ImageGroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_activity);
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getBooleanExtra("grid", false) ? new ImageGridFragment() : new ImageListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}
