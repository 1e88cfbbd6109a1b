/*
 * Later calls log whichever key was set last, or null before any.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the AdBuddiz ad SDK, which no registry serves. It shows no ad: each call is only
 * logged under the tag AdBuddiz with the publisher key, so the app's ad calls can be seen.
 */
public final class AdBuddiz {
	private static final String TAG = "AdBuddiz";

	private static String publisherKey;

	public static void setPublisherKey(String key) {
		publisherKey = key;
		Log.i(TAG, "setPublisherKey " + key);
	}

	public static void cacheAds(Activity activity) {
		Log.i(TAG, "cacheAds " + publisherKey);
	}

	public static void showAd(Activity activity) {
		Log.i(TAG, "showAd " + publisherKey);
	}
}
