/*
 * Stand-in for GooglePlayServicesUtil of Google Play services, a device service that no package
 * registry serves in a form that runs here. The stand-in map classes are the service, so it is
 * always available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Availability check of the map services.
 */
public class GooglePlayServicesUtil {

	/**
	 * The stand-in map classes run in the app itself, so they are always available.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * A plain dialog that tells the error code; the request code is for the real service's
	 * resolution screen, which the stand-in has none of.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Map services unavailable (error " + errorCode + ")")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
