/*
 * Opens the contest blog in an outside viewer on click. The blog address is picked from string
 * resources according to the current content language.
 */
package com.melmevel.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;

class BlogLinkClickListener implements View.OnClickListener {
    private final ContestSignInFragment contestSignInFragment;

    BlogLinkClickListener(ContestSignInFragment contestSignInFragment) {
        this.contestSignInFragment = contestSignInFragment;
    }

    @Override
    public void onClick(View view) {
        String currentLanguage = SettingsUtils.getInstance().getCurrentContentLanguage();
        Uri uri;
        // Only "ms" and "zh" have their own address; any other code, for example "en" or "ta",
        // falls through to the English one.
        if (currentLanguage.equals("ms")) {
            uri = Uri.parse(contestSignInFragment.getResources()
                    .getString(R.string.spot_blog_contest_ms));
        } else if (currentLanguage.equals("zh")) {
            uri = Uri.parse(contestSignInFragment.getResources()
                    .getString(R.string.spot_blog_contest_zh));
        } else {
            uri = Uri.parse(contestSignInFragment.getResources()
                    .getString(R.string.spot_blog_contest_en));
        }
        // ACTION_VIEW with a URI lets the system choose which installed app displays the page.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        contestSignInFragment.startActivity(intent);
    }
}
