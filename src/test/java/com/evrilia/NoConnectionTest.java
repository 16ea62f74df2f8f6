/*
 * Checks what screens do without a network or with a failing server, and the user message each
 * controller error kind maps to. One test removes the active network, opens each server-backed
 * screen in turn and expects the no-connection toast and that screen finishing. Another points the
 * static ProjectConfiguration.serverURL at a missing service and restores it in finally, so the
 * same JVM's later tests still reach the server. The last test walks every ControllerRequestError
 * kind through setError and getErrorMessageToUser.
 */
package com.evrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.evrilia.datatype.Place;
import com.evrilia.datatype.Request;
import com.evrilia.datatype.Track;
import com.evrilia.manager.ControllerRequestError;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * No connection, and the error kinds the controllers report with the messages users read.
 */
@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void screensThatAskTheServerSaySoAndClose()
	{
		// A null active network makes ConnectivityManager report no connection for every screen
		// opened below.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Place trindade = new Place("METRO DO PORTO_Trindade", "METRO DO PORTO_TRD", Place.TypeOfPlace.Stop, 41.1522, -8.6093,
				"METRO DO PORTO");
		ArrayList<Track> tracks = new ArrayList<Track>();
		tracks.add(new Track(trindade, new Place("Casa da Música", "POI_CASAMUSICA", Place.TypeOfPlace.PointOfInterest, 41.1588,
				-8.6307, ""), 0, "", "", 0, 0));

		// Each intent carries the extras its screen needs to send a request at once.
		// SearchSelectScreen asks only after text is typed, so the loop types Ali into it.
		Intent[] screens = { new Intent(context, SelectPlaceScreen.class),
				new Intent(context, SearchSelectScreen.class).putExtra("type", 1),
				new Intent(context, NearPlacesScreen.class).putExtra("place", trindade).putExtra("radius", 500).putExtra("type", 1),
				new Intent(context, PlaceDetailsScreen.class).putExtra("place", trindade).putExtra("tabNum", 2),
				new Intent(context, ListTripsScreen.class).putExtra("request", new Request(Request.Preferences.OptimiseArrivalTime,
						Calendar.getInstance(), null, Request.RequestType.RouteFinder, tracks, 3, 0, "Android", "", "-1")),
				new Intent(context, EventDetailsScreen.class).putExtra("EventId", "jazz-serralves") };
		for (Intent intent : screens)
		{
			// Toasts are reset for each screen, so the wait below ends on this screen's toast
			// rather than the previous one's.
			ShadowToast.reset();
			Activity screen = Host.open(intent);
			if (screen instanceof SearchSelectScreen)
			{
				((EditText) screen.findViewById(R.id.searchPlaceScreenStopNameEditText)).setText("Ali");
			}
			Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(context.getString(R.string.internetConnectionNotFoundError), ShadowToast.getTextOfLatestToast());
			// the next departures are asked for by the tab that shows them
			Activity asking = screen instanceof PlaceDetailsScreen
					? ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity() : screen;
			assertTrue(screen.getClass().getSimpleName(), asking.isFinishing());
		}
	}

	@Test
	public void aServerFaultKeepsTheLoginScreenWithItsMessage()
	{
		Host.server();
		// The finally block restores the normal address even when an assertion fails.
		String server = context.getString(R.string.server);
		ProjectConfiguration.serverURL = server + "/NoSuchService";
		try
		{
			LoginScreen login = (LoginScreen) Host.open(new Intent(context, LoginScreen.class));
			((EditText) login.findViewById(R.id.loginScreenUsernameEditText)).setText("ana");
			((EditText) login.findViewById(R.id.loginScreenPasswordEditText)).setText("porto2026");
			login.findViewById(R.id.loginScreenLoginButton).performClick();
			Host.idleUntil(() -> !login.loadingDialog.isShowing());
			// Unlike a missing connection, a server fault leaves the login screen open and shows
			// the server communication message.
			assertEquals(context.getString(R.string.serverCommunicationError), ShadowToast.getTextOfLatestToast());
			assertFalse(login.isFinishing());
		}
		finally
		{
			ProjectConfiguration.serverURL = server;
		}
	}

	@Test
	public void eachErrorKindHasItsMessage()
	{
		ControllerRequestError error = new ControllerRequestError(context);
		// A fresh error holds no kind and gives an empty message.
		assertEquals("", error.getErrorMessageToUser());
		// The array is indexed by each kind's ordinal, so its order must follow the enum's
		// declaration order; the sixth and seventh kinds share serverAnswerError. Afterwards,
		// reset clears the kind, so hasError is false again.
		int[] messages = { R.string.noResultsFoundError, R.string.internetConnectionNotFoundError,
				R.string.internetConnectionInterruptedError, R.string.timeoutError, R.string.serverCommunicationError,
				R.string.serverAnswerError, R.string.serverAnswerError, R.string.generalError };
		for (ControllerRequestError.TypeOfError kind : ControllerRequestError.TypeOfError.values())
		{
			error.setError(kind);
			assertEquals(kind.name(), context.getString(messages[kind.ordinal()]), error.getErrorMessageToUser());
		}
		error.reset();
		assertFalse(error.hasError());
	}
}
