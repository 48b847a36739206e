/*
 * Sends one analytics hit off the UI thread and keeps the tracker on the owning Infinity, so only
 * the first task creates it and later tasks reuse it.
 */
package com.quavaren.player.activities;

import android.os.AsyncTask;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.c;

final class AnalyticsTrackTask extends AsyncTask {
	
	final Infinity owner;
	private final String trackingId;

	AnalyticsTrackTask(final Infinity owner, final String trackingId) {

		this.owner = owner;
		this.trackingId = trackingId;

	}


	protected final Object doInBackground(final Object ... params) {

		// The cast only works when execute is given an actual String[]. Separate string arguments
		// arrive as an Object[] and throw ClassCastException.
		final String[] args = (String[])params;	
		if (owner.tracker == null) {
			owner.tracker = GoogleAnalytics.getInstance(owner).newTracker(trackingId);
		}
		// A "pageview" request reads args[2]. Any other first argument sends an event built from
		// args[1] to args[3], so args needs four strings.
		if (args[0].equals("pageview")) {
			owner.tracker.set("&cd", args[2]);
			owner.tracker.send((new c()).a());
		} else {
			final Tracker tracker = owner.tracker;
			final c hitBuilder = new c();
			hitBuilder.a("&ec", args[1]);
			hitBuilder.a("&ea", args[2]);
			hitBuilder.a("&el", args[3]);
			tracker.send(hitBuilder.a());
		}
		return true;

	}

}
