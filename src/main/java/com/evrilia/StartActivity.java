package com.evrilia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * This class is concerned with the splash screen and loads global variables before displaying the main menu.
 */
public class StartActivity extends Activity {
	
	private final int splashDelay = 0; // Length of display time of the splash screen in millis.
	
	/*
	 * Initializes and sets global application variables. Configures the splash screen.
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		/*
		 * Load global variables
		 */
		
		Context ctx = getApplicationContext();
		
		// These values are copied from resources into ProjectConfiguration before the next screen
		// is started below.
		ProjectConfiguration.serverURL = ctx.getString(R.string.server);
		ProjectConfiguration.multiProvider = ctx.getResources().getBoolean(R.bool.multiprovider);
		ProjectConfiguration.pointsOfInterest = ctx.getResources().getBoolean(R.bool.pointsofinterest);
		ProjectConfiguration.aboutAddress = ctx.getResources().getString(R.string.aboutAddress);
		ProjectConfiguration.adminArea = ctx.getResources().getString(R.string.adminArea);
		ProjectConfiguration.webhost = ctx.getResources().getString(R.string.webhost);
		
		// Starts the handler to display the splash screen
		Handler handler = new Handler();
		// With splashDelay at 0, the runnable still runs only after onCreate returns, on a later
		// pass of the main thread's message loop.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(StartActivity.this, SplashScreen.class);
				startActivity(intent);
				// Finishing here keeps this activity out of the back stack behind the splash
				// screen.
				finish();
			}	
		}, splashDelay);
	}
}
