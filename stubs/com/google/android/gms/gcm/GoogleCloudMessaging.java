package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Play services' GCM client (not served by any registry here): hands out a
 * registration id made from the sender id and the package, with the members the app calls.
 */
public class GoogleCloudMessaging {

	private final Context context;
	private String registrationId;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0] == null) throw new IOException("MISSING_SENDER");
		this.registrationId = senderIds[0] + ":" + this.context.getPackageName();
		return this.registrationId;
	}

	public void unregister() throws IOException {
		this.registrationId = null;
	}
}
