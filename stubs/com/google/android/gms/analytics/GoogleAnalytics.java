package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Play services' analytics entry point: hands out trackers that log their hits. */
public final class GoogleAnalytics {

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		// Each call gives a new object, whereas Play services returns one shared instance.
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
