package com.inscription;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.evrilia.R;

/**
 * Shows this version's release notes once per version name.
 */
public class WhatsNewDialog
{
	/** Preference holding the version name whose notes were last shown. */
	private static final String SHOWN_VERSION_KEY = "whatsNewShownVersion";

	private Context context;

	public WhatsNewDialog(Context context)
	{
		this.context = context;
	}

	/**
	 * Shows the notes unless they were already shown for the installed version.
	 */
	public void show()
	{
		String versionName;
		try
		{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return;
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (versionName.equals(preferences.getString(SHOWN_VERSION_KEY, null)))
		{
			return;
		}
		preferences.edit().putString(SHOWN_VERSION_KEY, versionName).commit();

		new AlertDialog.Builder(context).setTitle(R.string.whatsNewTitle).setMessage(R.string.whatsNewText)
				.setPositiveButton(R.string.ok, null).show();
	}
}
