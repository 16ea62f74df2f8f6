/*
 * Adds a single Login item to the options menu and starts LoginScreen when it is chosen; every
 * other item goes to Activity's default handling.
 */
package com.evrilia;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the main menu: its options menu opens the login screen.
 */
public class MyActivity extends Activity {
	
	private static final int MENU_LOGIN = Menu.FIRST;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_LOGIN, Menu.NONE, R.string.login);
		// Returning true lets the menu be shown.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_LOGIN) {
			startActivity(new Intent(this, LoginScreen.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
