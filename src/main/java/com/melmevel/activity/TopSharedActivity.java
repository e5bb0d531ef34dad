/*
 * Full-screen host for a TopSharedFragment that receives the intent extras as arguments. Its own
 * back button and the system back key both close it with a fade, but only the system back path
 * also posts an ExitAppEvent on the default EventBus.
 */
package com.melmevel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.melmevel.events.ExitAppEvent;
import com.melmevel.fragments.TopSharedFragment;
import com.melmevel.news.malaysia.R;

import org.greenrobot.eventbus.EventBus;

public class TopSharedActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_shared_activity);

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		Fragment contentFragment;

		// Adds the fragment only on a fresh start, because on recreation the fragment manager
		// restores it. commitAllowingStateLoss avoids an exception if the state has already been
		// saved.
		if (savedInstanceState == null) {
			if (findViewById(R.id.fragment_container) != null) {
				contentFragment = new TopSharedFragment();
				contentFragment.setArguments(getIntent().getExtras());

				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, contentFragment).commitAllowingStateLoss();
			}
		}

		setupActionBar();
		// This must run after setContentView, since it looks up the back button in the inflated
		// layout.
		setupComponent();
		
	}

	private void setupActionBar() {
		getSupportActionBar().hide();
	}
	
	private void setupComponent() {
        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(btnBackListener);
    }

    private View.OnClickListener btnBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackToTopStories();
        }
    };
	
	/**
	 * Closes with a fade and posts no event, unlike onFinish.
	 */
	public void onBackToTopStories() {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		// onFinish runs before the superclass handler, so the ExitAppEvent is posted while the
		// activity is finishing.
		onFinish();
		super.onBackPressed();	     
	}
	
	/**
	 * The four lifecycle overrides below only call the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	public void onFinish(){
		finish();
	    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	    EventBus.getDefault().post(new ExitAppEvent());
	    // System.gc only asks the runtime to collect; it gives no guarantee that a collection
	    // happens.
	    System.gc();
	}
}
