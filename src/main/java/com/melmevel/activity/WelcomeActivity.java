/*
 * Runs a first-launch onboarding flow as a pager that can't be swiped, stepping through the
 * edition, language, content package, section, more-sections and sign-in pages, then hands off to
 * FeedActivity through endPage. Each page change sets the progress bar, the action bar title and
 * an analytics event. Alongside the pager, a Google API location client connects once and
 * getSection works out a country, from the device language or from a geocoded location, and posts
 * it as a CountryResultEvent on the default EventBus. The same bus carries sign-in and
 * activity-result events, so the activity registers in onCreate and unregisters in onDestroy.
 */
package com.melmevel.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.melmevel.adapters.WelcomePagerAdapter;
import com.melmevel.api.TrackingProvider;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.events.ActivityResultEvent;
import com.melmevel.events.CountryResultEvent;
import com.melmevel.events.LanguageChangedEvent;
import com.melmevel.events.SignInSkipEvent;
import com.melmevel.events.SignInSuccessEvent;
import com.melmevel.model.Channel;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.DeeplinkUtils;
import com.melmevel.utils.PermissionUtils;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;
import com.melmevel.widget.SmoothViewPager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.segment.analytics.Properties;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
	
	/**
	 * Request code that getSection passes to PermissionUtils.checkPermission and that
	 * onRequestPermissionsResult matches when the user answers.
	 */
	private final static int PERMISSIONS_REQUEST_COARSE_LOCATION = 143;
	
	/**
	 * Set after the first SignInSuccessEvent so that a repeated event can't call endPage and start
	 * FeedActivity a second time.
	 */
	private boolean isLogin = false;
	private static final String TAG = "WelcomeActivity";
	public SmoothViewPager mViewPager;
	private WelcomePagerAdapter mAdapter;
	/**
	 * Country name from the first geocoder match in handleLocation; it stays null until a location
	 * has been resolved.
	 */
	public String country;
	private String mState;
	private ProgressBar mProgressBar;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Set on the first onConnected so that getSection runs at most once for each instance of this
	 * activity.
	 */
	private boolean mSectionRequested;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.welcome_activity);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
		getSupportActionBar().setTitle(R.string.edition_your_edition);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		SettingsUtils.getInstance().getCurrentContentLanguage();
		Log.d(TAG, "current language setting=" + SettingsUtils.getInstance().getCurrentContentLanguage());
		
		mProgressBar = (ProgressBar)findViewById(R.id.mainProgressBarDeterminate);
		mViewPager = (SmoothViewPager)findViewById(R.id.viewpager_welcome);
		
		mAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
		
		// Disable swipe
		mViewPager.setPagingEnabled(false);
		// Keeps the pages next to the current one alive, so moving one step back or forward
		// doesn't rebuild their fragments.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Up navigation is switched on for every page and switched off again only on page 0,
			// where onBackPressed does nothing.
			@Override
			public void onPageSelected(int position) {
				Properties props = new Properties();
				
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				// The progress values 33, 66 and 100 cover the first three steps; pages 3 to 5
				// don't set it, so the bar keeps its last value.
				if(position == 0) {
					// The edition
					mProgressBar.setProgress(33);
					getSupportActionBar().setTitle(R.string.edition_your_edition);
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					TrackingProvider.track("Shown Edition Page on First Time", props);
					
				} else if(position == 1) {
					// Language screen
					mProgressBar.setProgress(66);
					getSupportActionBar().setTitle(R.string.edition_language_preference);
					TrackingProvider.track("Shown Language Page on First Time", props);
					
				} else if(position == 2) {
					// Content package screen, skipped when there is only one package
					final Channel.ChannelLanguage channelLanguage = ChannelsDataHelper.getInstance().getCurrentChannelLanguage();
				
					// With zero or one preselected section set there is no package to choose, so
					// the flow leaves straight for the feed and pages 3 to 5 are never shown.
					final Map<String, Channel.SectionGroup> lstSectionGroup = channelLanguage.getPreselectedSectionSets();
					if(lstSectionGroup.size() > 1) {
						mProgressBar.setProgress(100);
						getSupportActionBar().setTitle(R.string.choose_content_package);	
					} else {
						endPage();
					}
				} else if(position == 3) {
					// Section screen
					getSupportActionBar().setTitle(R.string.tab_your_sections);
					TrackingProvider.track("Shown Preselect Section Page on First Time", props);
					
				} else if(position == 4) {
					getSupportActionBar().setTitle(R.string.section_onboard_select_more);
					TrackingProvider.track("Shown More Sections Page on First Time", props);
					
				} else if(position == 5) {
					getSupportActionBar().setTitle(R.string.section_onboard_sign_up);
					// Sign in screen
					TrackingProvider.track("Shown Sign In Dialog on First Time", props);
				}
			}
		});
		
		// ViewPager doesn't call onPageSelected for the first item when the adapter is set, so
		// page 0's progress and tracking event are applied here by hand.
		mProgressBar.setProgress(33);
		
		mViewPager.setAdapter(mAdapter);
		
		Properties props = new Properties();
		TrackingProvider.track("Shown Welcome Page", props);
		TrackingProvider.track("Shown Edition Page on First Time", props);
		
		// setup branch
		Branch branch = Branch.getInstance(getApplicationContext());
		// Deep-link data from the launching intent is handed to DeeplinkUtils only when Branch
		// reports no error; a failed session is ignored.
		branch.initSession(new Branch.BranchReferralInitListener() {
		    @Override
		    public void onInitFinished(JSONObject referringParams, BranchError error) {
		        if (error == null) {
		            Log.i("BranchConfigTest", "deep link data: " + referringParams.toString());
		            
		            DeeplinkUtils.process(WelcomeActivity.this, referringParams);
		        }
		    }
		}, getIntent().getData(), this);
		
		// Builds the client and connects it at once; onStart connects it again, and
		// mSectionRequested keeps the country lookup from repeating.
		buildGoogleApiClient();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; only the home button is handled here, and it counts as
        // back, so it steps to the previous page.
        super.onOptionsItemSelected(item);
		
		boolean ret = false;
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	onBackPressed();
				ret = true;
	            break;
        }
        return ret;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Phones are held in portrait after every configuration change, while tablets may rotate
	    // freely.
	    boolean isTablet = SettingsUtils.getInstance().checkUserDevice();
	    
	    if(!isTablet) {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    mGoogleApiClient.connect();
	  }
	
	@Override
	public void onStop() {
		super.onStop();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();    
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so a finished activity no longer gets bus
		// events.
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe
	public void onEvent(LanguageChangedEvent event) {
		// Section choices made under the old language are cleared, and the adapter is told to
		// refresh its pages.
		SectionDataHelper.getInstance().resetSectionPreferences();
		mAdapter.notifyDataSetChanged();
	}
	
	@Subscribe
	public void onEventMainThread(SignInSuccessEvent event) {
		Log.d(TAG, "Sign in success, going next page");
		if(!this.isLogin){
			endPage();
			
			this.isLogin = true;
		}
	}
	
	@Subscribe
	public void onEventMainThread(SignInSkipEvent event) {
		// Skipping sign-in moves on one page; on the last page nextPage calls endPage instead.
		nextPage();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-posts every activity result on the bus, so fragments inside the pager can react to
        // activities they started.
        ActivityResultEvent newEvent = new ActivityResultEvent(requestCode, resultCode, data);
        EventBus.getDefault().post(newEvent);
    }
	
	@Override
	public void onBackPressed() {
		// On the first page Back is swallowed, so the user can't leave onboarding with it.
		int index = mViewPager.getCurrentItem(); 
		
		if(index == 0) {
			// Back is disabled on the first screen
			
		} else {
			prevPage();
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
										   final int[] grantResults) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_COARSE_LOCATION: {
				// Only the first result is read, since a single permission was asked for; once it
				// is granted getSection runs again, and on denial no country event is posted.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					getSection();
				} else {
					// Nothing to do - no location permissions granted
				}
			}
		}
	}
	
	/**
	 * An index past the last page is ignored; isNext is passed as ViewPager's smooth-scroll flag.
	 */
	public void runPage(int runIndex, boolean isNext) {
		if(runIndex < mAdapter.getCount()){
			mViewPager.setCurrentItem(runIndex, isNext);
		}
	}
	
	/**
	 * Example: on page 5 with six pages, runIndex is 6, which is not below 6, so the flow ends in
	 * FeedActivity.
	 */
	public void nextPage() {
		int currentIndex = mViewPager.getCurrentItem();
		int runIndex = currentIndex + 1;	
		if(runIndex < mAdapter.getCount()){
			mViewPager.setCurrentItem(runIndex, true);
		} else {
			endPage();
		}
	}
	
	public void prevPage() {
		int currentIndex = mViewPager.getCurrentItem();
		int runIndex = currentIndex - 1;	
		
		final List<Channel.ChannelLanguage> channelLanguages = ChannelsDataHelper.getInstance().getCurrentChannel().getChannelLanguages();
		// From the package page, a channel with at most one language jumps straight back to the
		// edition page, passing over the skipped language page.
		if(currentIndex == 2 && channelLanguages.size() <= 1){
			runPage(0, true);
		} else if(runIndex >= 0) {
			if(runIndex >= 0){
				mViewPager.setCurrentItem(runIndex, true);
			} else {
				endPage();
			}
		}
	}
	
	/**
	 * finish removes onboarding from the back stack, so Back in the feed doesn't return here.
	 */
	public void endPage() {
		Intent i = new Intent(this, FeedActivity.class);
		startActivity(i);	
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	private void getSection() {
		// When permission isn't yet granted, the answer comes back through
		// onRequestPermissionsResult, which calls this method again.
		final boolean granted = PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION,
				PERMISSIONS_REQUEST_COARSE_LOCATION, R.string.permission_coarse_location);

		if (granted) {
			// The cached last location is tried first; without it the device language is tried,
			// and only if that gives no single channel is one low-power location update requested.
			Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

			if (mLastLocation != null) {
				handleLocation(mLastLocation);
			} else {
				if (!getChannelBaseOnDeviceLanguage()) {
					if (mGoogleApiClient.isConnected()) {
						// setNumUpdates(1) ends the request after the first fix, so handleLocation
						// runs once from this listener.
						LocationRequest mLocationRequest = LocationRequest.create()
								.setPriority(LocationRequest.PRIORITY_LOW_POWER)
								.setInterval(5000)
								.setFastestInterval(1000)
								.setNumUpdates(1);
						LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, new LocationListener() {
							@Override
							public void onLocationChanged(Location location) {
								handleLocation(location);
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Returns true only when exactly one channel-language entry across all channels has an id
	 * equal to the device language code, and it posts that channel's name.
	 */
	private boolean getChannelBaseOnDeviceLanguage() {
		String defaultLanguage = Locale.getDefault().getLanguage();
		
		List<Channel> channels = ChannelsDataHelper.getInstance().getChannels();
		
		String channelName = null;
		boolean isDefaultLanguageExist = false;
		boolean isMultipleChannel = false;
		for(Channel channel: channels) {
		    final List<Channel.ChannelLanguage> lstChannelLanguage = channel.getChannelLanguages();
		    
		    for(Channel.ChannelLanguage channelLanguage: lstChannelLanguage) {
		    
		    	boolean isLanguageFound = defaultLanguage.equals(channelLanguage.getId());
		    	if(isLanguageFound && isDefaultLanguageExist == false) {
			    	channelName = channel.getName();
			    	isDefaultLanguageExist = true;
			    	
			    } else if(isLanguageFound && isMultipleChannel== false) {
			    	isMultipleChannel = true;
			    }
		    }
		}
		
		if(isDefaultLanguageExist && !isMultipleChannel && channelName != null) {
			CountryResultEvent event = new CountryResultEvent(channelName);
			EventBus.getDefault().post(event);
			
			return true;
		}
		
		return false;
	}
	
	private void handleLocation(Location location) {
		// An English-locale geocoder, so the country name in the event doesn't change with the
		// device locale; at most one address is asked for.
		Geocoder geoCoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);
		
		try {
            List<Address> addresses = geoCoder.getFromLocation( location.getLatitude(), location.getLongitude(),
                    1);

			if (addresses != null && addresses.size() > 0) {						// Use the first match
				
				mState = addresses.get(0).getAdminArea();
				country = addresses.get(0).getCountryName();
				
				// Posted before mState's fallback is worked out; the event carries the country
				// name only.
				CountryResultEvent event = new CountryResultEvent(country);
				EventBus.getDefault().post(event);
				
				if(null == mState)
				{
					mState = addresses.get(0).getFeatureName();
				}

				final Address address = addresses.get(0);
				if (address.hasLatitude() && address.hasLongitude()) {
					final double latitude = address.getLatitude();
					final double longitude = address.getLongitude();

					// Stored in longitude-then-latitude order, for example latitude 3.1 and
					// longitude 101.7 give "101.7,3.1".
					UserAccount.getInstance().updateLastKnownLngLat(longitude + "," + latitude);
				}
			}

        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	private void buildGoogleApiClient() {
	    mGoogleApiClient = new GoogleApiClient.Builder(this)
	    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

			@Override
			public void onConnected(Bundle bundle) {
				// onStart connects again after each stop; the country is looked up once, so a
				// return to the screen keeps the edition the user picked.
				if (!mSectionRequested) {
					mSectionRequested = true;
					getSection();
				}
			}

			@Override
			public void onConnectionSuspended(int cause) {
				// A suspended connection is reopened; onConnected won't rerun the lookup because
				// mSectionRequested is already set.
				mGoogleApiClient.connect();
			}
	    })
	    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
				// On a failed connection nothing but this log happens, so no country event comes
				// from location.
				Log.e(TAG, "Google api client connection fail");
			}
	    })
	    .addApi(LocationServices.API).build();
	    mGoogleApiClient.connect();
	}
}
