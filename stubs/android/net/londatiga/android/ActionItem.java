/*
 * Stand-in for the ActionItem of the QuickAction popup library (net.londatiga.android), which no
 * package registry serves. Written from this app's callers: one entry of a QuickAction popup.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: a title and an icon.
 */
public class ActionItem {

	private String title;
	private Drawable icon;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}
}
