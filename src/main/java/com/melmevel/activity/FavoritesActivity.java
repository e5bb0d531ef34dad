package com.melmevel.activity;

import android.os.Bundle;

import com.melmevel.fragments.FavoriteFragment;
import com.melmevel.news.malaysia.R;

/**
 * Hosts the saved articles; the fragment has its own header with the close button.
 */
public class FavoritesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_activity);
        getSupportActionBar().hide();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new FavoriteFragment()).commitAllowingStateLoss();
        }
    }
}
