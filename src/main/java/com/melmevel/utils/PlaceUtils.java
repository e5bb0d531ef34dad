/*
 * Shows a place in the Maps app, or opens the app's store page when that package is not installed.
 */
package com.melmevel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.melmevel.model.Place;

public class PlaceUtils {

	public static void openPlaceInGoogleMaps(Context context, Place place) {
		//Open maps to show the place location
		boolean installed = false;
		try {
			// The lookup throws NameNotFoundException when the app is absent, which sends the user
			// to the store listing instead.
			context.getPackageManager().getPackageInfo("com.google.android.apps.maps", PackageManager.GET_ACTIVITIES);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			Uri uri = Uri.parse("market://details?id=com.google.android.apps.maps");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(goToMarket);
		}
		if (installed) {
			//this is normal case
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("geo:" + place.getLat() + "," + place.getLng() + "?q=" + Uri.encode(place.businessName)));
			context.startActivity(intent);
		}
	}
}
