/*
 * A bridge object that a map page's script calls to read and drive the location state of a
 * Map15116 activity. Each method first checks map.locationAllowed. The navigation methods build a
 * google.navigation ACTION_VIEW intent from the coordinates. The location methods read
 * map.lastLocation or start and stop updates through the activity.
 */
package com.mivorio.dev19570.app143270;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import java.util.List;

/**
 * Methods are called by page script on the WebView's own thread, not the main thread.
 */
public class MapJavaScriptInterface {
		final Map15116 map;

		public MapJavaScriptInterface(Map15116 map) {
			this.map = map;
		}

		@JavascriptInterface
		public void navigateToLocation(double latitude, double longitude) {
			// While locationAllowed is false, every bridge method does nothing or returns false or
			// 0.0.
			if (!map.locationAllowed) {
				return;
			}

			// Coordinates are joined with Java's double formatting, so 48.5 and 2.25 give the
			// query q=48.5,2.25.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
		            Uri.parse("google.navigation:q=" + latitude + "," + longitude));
		    // isNavigationAppAvailable resolves the same URI, so the page can check it before
		    // calling this.
		    map.startActivity(intent);
		}

		@JavascriptInterface
		public boolean isNavigationAppAvailable(double latitude, double longitude) {
			if (!map.locationAllowed) {
				return false;
			}

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
		            Uri.parse("google.navigation:q=" + latitude + "," + longitude));
			// MATCH_DEFAULT_ONLY keeps only activities that accept the DEFAULT category, which are
			// the ones an implicit startActivity can reach.
			PackageManager packageManager = map.getPackageManager();
			List<ResolveInfo> activities =
					packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			// Returns true when at least one activity can handle the google.navigation URI.
			return (activities.size() > 0);
		}

		@JavascriptInterface
		public boolean isLocationAvailable() {
			if (!map.locationAllowed) {
				return false;
			}

			// True once the activity holds any fix, however old.
			return (map.lastLocation != null);
		}

		@JavascriptInterface
		public double getLatitude() {
			// 0.0 also stands for "no location". Because 0,0 is a real coordinate, the page should
			// check isLocationAvailable first.
			if (!map.locationAllowed || map.lastLocation == null) {
				return 0.0;
			}

			return map.lastLocation.getLatitude();
		}

		@JavascriptInterface
		public double getLongitude() {
			if (!map.locationAllowed || map.lastLocation == null) {
				return 0.0;
			}

			return map.lastLocation.getLongitude();
		}


		@JavascriptInterface
		public void refreshCurrentLocation() {
			if (!map.locationAllowed) {
				return;
			}

			// coarseFirstFix is cleared before starting, so the next fix reaches the page instead of
			// only being stored.
			map.coarseFirstFix = false;

			// Updates are started through the activity; the resulting fixes arrive there, not in
			// this object.
			map.startLocationUpdates();
		}


		@JavascriptInterface
		public void stopLocationRequest() {
			if (!map.locationAllowed) {
				return;
			}

			map.stopLocationUpdates();
		}
	}
