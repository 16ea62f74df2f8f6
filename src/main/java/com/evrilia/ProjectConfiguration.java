/*
 * Mutable static settings shared across the app: two flags default to true, the four strings start
 * null.
 */
package com.evrilia;

public class ProjectConfiguration {
	
	public static Boolean multiProvider = true;
	
	public static Boolean pointsOfInterest = true;
	
	public static String serverURL;
	
	public static String webhost;
	
	public static String adminArea;
	
	public static String aboutAddress;
	
}
