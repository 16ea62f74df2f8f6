package com.evrilia;

import android.app.TabActivity;
import android.content.Intent;
import android.view.View;

/**
 * This class contains a method to handle the home button onClick event
 *
 */
public abstract class SubTabActivity extends TabActivity {
	
	/**
	 * Abstract, so every tab screen must supply the object kept across configuration changes.
	 */
	public abstract Object onRetainNonConfigurationInstance ();
	
	/**
	 * Handles the home button onClick event
	 * @param v
	 */
	public void onClickHome(View v) {
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing main menu and closes the screens above it.
		Intent intent = new Intent(this, MainMenuScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
	}

}
