package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Play services' hit builder, under the obfuscated name the app calls. */
public class c {

	private final Map<String, String> fields = new HashMap<String, String>();

	/** Sets one field of the hit. */
	public final c a(String key, String value) {
		this.fields.put(key, value);
		return this;
	}

	/** The hit's fields. */
	public final Map<String, String> a() {
		return new HashMap<String, String>(this.fields);
	}
}
