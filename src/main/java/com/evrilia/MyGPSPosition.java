/*
 * Holds one static last known Location that any class may set or read.
 */
package com.evrilia;

import android.location.Location;

public class MyGPSPosition {
	public static Location myLastKnowLocation;
}
