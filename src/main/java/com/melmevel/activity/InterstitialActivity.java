/*
 * Displays one SpotInterstitial read from the intent and closes when either of its buttons is
 * tapped. The call-to-action button, when the ad has a URL, also records a click and opens that
 * URL before closing.
 */
package com.melmevel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.api.TrackingProvider;
import com.melmevel.model.SpotInterstitial;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ImageUtils;

/**
 * The in-house full-screen ad passed as extra "interstitial". Its button opens the ad's URL, in
 * the browser when the ad asks for it, else in the app's web view.
 */
public class InterstitialActivity extends BaseActivity implements View.OnClickListener {
    private SpotInterstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial_activity);
        getSupportActionBar().hide();
        // Without the extra the screen closes before any listener is set, so onClick never runs
        // with a null ad.
        interstitial = (SpotInterstitial) getIntent().getSerializableExtra("interstitial");
        if (interstitial == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvInterstitialTitle)).setText(interstitial.title);
        ((TextView) findViewById(R.id.tvInterstitialSummary)).setText(interstitial.summary);
        TextView cta = (TextView) findViewById(R.id.btnInterstitialCta);
        // Without a cta the button keeps the text from the layout.
        if (interstitial.cta != null) {
            cta.setText(interstitial.cta);
        }
        cta.setOnClickListener(this);
        // The banner is preferred; the icon is used only when the banner is null.
        ImageUtils.getInstance().loadImage(this, (ImageView) findViewById(R.id.ivInterstitialBanner),
                interstitial.banner != null ? interstitial.banner : interstitial.icon);
        findViewById(R.id.btnInterstitialClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener; a close tap, or a CTA tap on an ad without a URL, only
        // finishes the screen.
        if (v.getId() == R.id.btnInterstitialCta && interstitial.url != null) {
            TrackingProvider.track("Clicked interstitial ad");
            Intent intent;
            // openBrowser sends a VIEW intent for the parsed URL to whichever app handles it;
            // otherwise WebviewActivity receives the title and the URL as extras.
            if (interstitial.openBrowser) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(interstitial.url));
            } else {
                intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("title", interstitial.title);
                intent.putExtra("url", interstitial.url);
            }
            startActivity(intent);
        }
        finish();
    }
}
