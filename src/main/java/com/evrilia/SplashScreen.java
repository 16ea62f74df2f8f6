package com.evrilia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shows the splash screen for a moment, then the main menu.
 */
public class SplashScreen extends Activity {
	
	private final int splashDelay = 1000; // Length of display time of the splash screen in millis.
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashScreen.this, MainMenuScreen.class);
				startActivity(intent);
				// Finishing keeps the splash screen out of the back stack.
				finish();
			}	
		}, splashDelay);
	}
}
