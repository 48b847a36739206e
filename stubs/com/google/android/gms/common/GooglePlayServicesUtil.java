package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Play services' availability check, whose real answer needs Play services on the
 * device: answers available (0); for another code it offers a plain dialog.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/** The availability code: 0 means available. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}

	/** Whether the user can resolve this code. */
	public static boolean isUserRecoverableError(int code) {
		// Any nonzero code counts as recoverable here; Play services accepts only some codes.
		return code != 0;
	}

	/** The dialog that tells the user about this code. */
	public static Dialog getErrorDialog(int code, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services: " + code).create();
	}
}
