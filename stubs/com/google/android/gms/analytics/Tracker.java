package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Play services' analytics tracker: records each hit, with its set fields, to the log. */
public class Tracker {

	private final String trackingId;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void set(String key, String value) {
		this.fields.put(key, value);
	}

	public void send(Map<String, String> hit) {
		final Map<String, String> all = new HashMap<String, String>(this.fields);
		all.putAll(hit);
		Log.i("Analytics", this.trackingId + " " + all);
	}
}
