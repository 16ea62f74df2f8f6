/*
 * Stand-in for ConnectionResult of Google Play services, a device service that no package registry
 * serves in a form that runs here. Only the constant this app compares with.
 */
package com.google.android.gms.common;

/**
 * Result codes of the services check.
 */
public class ConnectionResult {

	/** The services are available. */
	public static final int SUCCESS = 0;
}
