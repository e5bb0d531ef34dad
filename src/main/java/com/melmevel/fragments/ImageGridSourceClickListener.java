/*
 * Opens the source string given at construction in whichever app handles ACTION_VIEW for its URI.
 * startActivity throws ActivityNotFoundException when no app can open it.
 */
package com.melmevel.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ImageGridSourceClickListener implements View.OnClickListener {
    final ImageGridFragment fragment;
    final String sourceString;

    ImageGridSourceClickListener(ImageGridFragment fragment, String sourceString) {
        this.fragment = fragment;
        this.sourceString = sourceString;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(sourceString));
        fragment.startActivity(intent);
    }
}
