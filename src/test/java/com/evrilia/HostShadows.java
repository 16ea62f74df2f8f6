package com.evrilia;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for the tab screens (shared/BUILD-NOTES.md): Robolectric's own TabHost shadows
 * record tabs without building them and the real LocalActivityManager cannot start an activity
 * under Robolectric. These shadows let the real TabHost and TabSpec run and start each tab's
 * activity as Android would. src/test/resources/robolectric.properties names them for every test.
 */
public class HostShadows
{
	/** Lets the real TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup
	{
	}

	/** Lets the real TabHost.TabSpec run. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}

	/**
	 * Robolectric's own AbsSpinner shadow calls the listener at once with no view, even for the
	 * position -1 a screen sets; this lets the real spinner run, which reports a selection after
	 * its layout as Android does.
	 */
	@Implements(AbsSpinner.class)
	public static class RealSpinner extends ShadowAdapterView<SpinnerAdapter>
	{
	}

	/** Starts each tab's activity once, created and resumed, its window left for the TabHost to show. */
	@Implements(LocalActivityManager.class)
	public static class TabActivities
	{
		private final Map<String, Activity> started = new LinkedHashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException
		{
			Activity activity = started.get(id);
			if (activity == null)
			{
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
				started.put(id, activity);
			}
			current = activity;
			return activity.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity()
		{
			return current;
		}

		@Implementation
		protected Activity getActivity(String id)
		{
			return started.get(id);
		}
	}
}
