/*
 * Robolectric tests of RouteFinderScreen. Points are picked through each button's quick-action
 * popup, returned as the chosen screen's result, moved, removed and given waiting times, and
 * Calculate hands a Request to ListTripsScreen. calculate() keeps the started intent in the static
 * field started, which trips() opens, so trips() must follow a calculate() that started an
 * activity. The package-level helpers here (tap, pick, deliver, search, act, wait, date) combine
 * into these steps.
 */
package com.evrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrilia.controller.FavPlaceController;
import com.evrilia.controller.RouteRequestController;
import com.evrilia.datatype.FavoritePlace;
import com.evrilia.datatype.Place.TypeOfPlace;
import com.evrilia.datatype.Request;
import com.evrilia.datatype.Track;
import com.evrilia.datatype.Trip;
import com.evrilia.datatype.TripPoint;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Planning a route, the route finder started from another app, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RouteFinderTest
{
	/**
	 * Row positions in each button's popup when points of interest are on. With them off the POI
	 * row is absent, and the rows after it move up by one.
	 */
	static final int FAVOURITES = 0, HISTORY = 1, FIND = 2, GPS = 3, POI = 4, SELECT = 5, SCAN = 6;

	@Before
	public void setUp()
	{
		Host.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * Type 1 opens the plain finder. Type 4, with Name, Latitude and Longitude extras, is how
	 * another app starts it.
	 */
	static RouteFinderScreen finder(int type)
	{
		return (RouteFinderScreen) Host.open(new Intent(RuntimeEnvironment.getApplication(), RouteFinderScreen.class)
				.putExtra("type", type));
	}

	/** Taps the button's quick-action row; returns what it asks a result from. */
	static IntentForResult tap(Activity from, int button, int row)
	{
		from.findViewById(button).performClick();
		ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		rows.getChildAt(row).performClick();
		// The popup row's request, taken off the queue, with its intent and request code.
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** Taps the button's quick-action row; returns the screen it asks a result from, opened. */
	static Activity pick(Activity from, int button, int row)
	{
		return Host.open(tap(from, button, row).intent);
	}

	/** Hands the chosen screen's result back, as Android does when it finishes. */
	static void deliver(Activity from, Activity chosen)
	{
		assertTrue(chosen.isFinishing());
		// The chosen screen's own intent is the one tap() returned, so the result reaches the
		// finder against that request.
		shadowOf(from).receiveResult(chosen.getIntent(), shadowOf(chosen).getResultCode(), shadowOf(chosen).getResultIntent());
	}

	/** Picks through a search row (find or POI) the first place matching the word. */
	static void search(Activity from, int button, int row, String word)
	{
		// Sets the whole word at once rather than typing it letter by letter, then takes row 0,
		// the first match.
		Activity search = pick(from, button, row);
		((EditText) search.findViewById(R.id.searchPlaceScreenStopNameEditText)).setText(word);
		ListView list = search.findViewById(R.id.searchPlaceScreenListView);
		Host.idleUntil(() -> list.getCount() > 0);
		shadowOf(list).performItemClick(0);
		deliver(from, search);
	}

	static List<TripPoint> points(RouteFinderScreen finder)
	{
		ListView list = finder.findViewById(R.id.routeFinderScreenTripPointList);
		List<TripPoint> points = new ArrayList<TripPoint>();
		for (int i = 0; i < list.getCount(); i++)
		{
			points.add((TripPoint) list.getItemAtPosition(i));
		}
		return points;
	}

	static String names(RouteFinderScreen finder)
	{
		StringBuilder names = new StringBuilder();
		for (TripPoint point : points(finder))
		{
			names.append(names.length() == 0 ? "" : ", ").append(point.getPlace().getName());
		}
		return names.toString();
	}

	/** Taps a trip point and the action (0 up, 1 down, 2 remove, 3 waiting time). */
	static void act(RouteFinderScreen finder, int row, int action)
	{
		shadowOf((ListView) finder.findViewById(R.id.routeFinderScreenTripPointList)).performItemClick(row);
		// Taps the point's action dialog at the given action index.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(action);
	}

	/** Sets the waiting time of a point; returns whether the dialog closed. */
	static boolean wait(RouteFinderScreen finder, int row, String minutes)
	{
		act(finder, row, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.routeFinderScreenWaitingTimeDialogEditText)).setText(minutes);
		dialog.findViewById(R.id.routeFinderScreenWaitingTimeDialogOkButton).performClick();
		// A rejected value keeps the dialog open, so false means the input was refused.
		return !dialog.isShowing();
	}

	/**
	 * Static, so it holds the last calculate()'s intent, or null when the last one started
	 * nothing.
	 */
	private static Intent started;

	/** Calculate: the request handed to ListTripsScreen (null when none was started). */
	static Request calculate(RouteFinderScreen finder)
	{
		finder.findViewById(R.id.routeFinderScreenCalculateTripButton).performClick();
		started = shadowOf(finder).getNextStartedActivity();
		// null when Calculate started no activity, as with fewer than two points.
		return started == null ? null : (Request) started.getSerializableExtra("request");
	}

	/** Opens the ListTripsScreen that calculate started and waits for the server's trips. */
	static ListTripsScreen trips()
	{
		ListTripsScreen list = (ListTripsScreen) Host.open(started);
		// The trips are only read once the loading dialog has closed.
		Host.idleUntil(() -> !list.loadingDialog.isShowing());
		return list;
	}

	static String label(RouteFinderScreen finder)
	{
		return ((TextView) finder.findViewById(R.id.hourText)).getText().toString();
	}

	/** The clock button: depart-by (0) or arrive-by (1), then a date days from today; true when the time picker follows. */
	static boolean date(RouteFinderScreen finder, int choice, int days)
	{
		finder.findViewById(R.id.buttonHour).performClick();
		// The chooser's view is the spinner of the two choices.
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) shadowOf(chooser).getView()).setSelection(choice);
		Host.idleFor(0);
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		// A refused date opens no time picker.
		return ShadowDialog.getLatestDialog() instanceof TimePickerDialog;
	}

	@Test
	public void plansARouteThroughTheQuickActionsAndStoresIt()
	{
		// A favourite whose custom name differs from its name; the trip point list shows the name.
		new FavPlaceController(RuntimeEnvironment.getApplication()).storePlaceInLocalDB(
				new FavoritePlace("STCP_Aliados", "Aliados", "STCP_ALD", TypeOfPlace.Stop, 41.1483, -8.6112, "STCP"));
		// The GPS screen starts from this stored map position.
		RuntimeEnvironment.getApplication().getSharedPreferences("LAST_MAP_POSITION", Context.MODE_PRIVATE).edit()
				.putFloat("latitude", 41.1490f).putFloat("longitude", -8.6060f).commit();
		RouteFinderScreen finder = finder(1);
		// With no points yet, nothing is started and the error toast shows.
		assertNull(calculate(finder));
		assertEquals(finder.getString(R.string.atLeastTwoTripPointsError), ShadowToast.getTextOfLatestToast());

		Activity gps = pick(finder, R.id.startTripButton, GPS);
		// Runs what the GPS screen posted on opening before OK is pressed.
		Host.idleFor(0);
		gps.findViewById(R.id.selectGPSPositionScreenOKButton).performClick();
		deliver(finder, gps);
		search(finder, R.id.endTripButton, POI, "serralves");
		Activity favourites = pick(finder, R.id.passingPointsButton, FAVOURITES);
		shadowOf((ListView) favourites.findViewById(R.id.selectLocalStoredPlaceScreenListView)).performItemClick(0);
		deliver(finder, favourites);
		// Start, passing point, end: the GPS point named by its street, the favourite, then the
		// point of interest.
		assertEquals("Rua de Santa Catarina, Porto, STCP_Aliados, Museu de Serralves", names(finder));
		Class<?>[] screens = {SelectLocalStoredFavoritePlaceScreen.class, SelectLocalStoredPlaceScreen.class,
				SearchSelectScreen.class, SelectGPSPositionScreen.class, SearchSelectScreen.class, SelectPlaceScreen.class};
		for (int row = 0; row < screens.length; row++)
		{
			IntentForResult asked = tap(finder, R.id.passingPointsButton, row);
			assertEquals(screens[row].getName(), asked.intent.getComponent().getClassName());
			// Only the points-of-interest row sends type 2. getIntExtra's default of 1 means a row
			// that sends no type also passes.
			assertEquals(row == POI ? 2 : 1, asked.intent.getIntExtra("type", 1));
		}
		// Point 1, the favourite, waits five minutes.
		assertTrue(wait(finder, 1, "5"));

		Request request = calculate(finder);
		// Three points give two tracks, and the wait at the middle point sits on the track leaving
		// it.
		assertEquals(2, request.getRoute().size());
		assertEquals(5, request.getRoute().get(1).getVisitTime());
		// Calculate also stored the route request, newest at index 0, holding the same points the
		// screen lists.
		assertEquals(new RouteRequestController(finder).getStoredRouteRequests().get(0).getTripPoints(), points(finder));
		ListTripsScreen trips = trips();
		assertTrue(trips.trips.size() > 0);
		// The first trip ends at the route's end point.
		assertEquals("Museu de Serralves", trips.trips.get(0).getEndPlace().getName());
	}

	@Test
	public void selectAndScanAreTheLastRowsOfEachButtonWithOrWithoutPointsOfInterest()
	{
		try
		{
			for (boolean pointsOfInterest : new boolean[] { true, false })
			{
				ProjectConfiguration.pointsOfInterest = pointsOfInterest;
				RouteFinderScreen finder = finder(1);
				// With points of interest off, the rows after POI move up, so select is 4 instead
				// of 5.
				int select = pointsOfInterest ? SELECT : SELECT - 1;
				for (int button : new int[] { R.id.startTripButton, R.id.endTripButton, R.id.passingPointsButton })
				{
					assertEquals(SelectPlaceScreen.class.getName(), tap(finder, button, select).intent.getComponent().getClassName());
					IntentForResult scan = tap(finder, button, select + 1);
					assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
					// The scan row starts a barcode scan for a result under IntentIntegrator's
					// request code.
					assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
				}
			}
		}
		finally
		{
			// Restores the static default for the tests that follow.
			ProjectConfiguration.pointsOfInterest = true;
		}
	}

	@Test
	public void startedFromAnotherAppLoadsTheConfigurationAndEndsAtThePoint()
	{
		// Cleared first, so the asserts show that opening with type 4 set both values.
		ProjectConfiguration.webhost = null;
		ProjectConfiguration.pointsOfInterest = false;
		RouteFinderScreen finder = (RouteFinderScreen) Host.open(new Intent(RuntimeEnvironment.getApplication(),
				RouteFinderScreen.class).putExtra("type", 4).putExtra("Name", "Jardim").putExtra("Latitude", 41.1598)
						.putExtra("Longitude", -8.6598));
		assertEquals("localhost", ProjectConfiguration.webhost);
		assertTrue(ProjectConfiguration.pointsOfInterest);
		assertEquals(View.VISIBLE, finder.findViewById(R.id.startTripButton).getVisibility());
		// The end comes from the extras, so the end button is hidden.
		assertEquals(View.GONE, finder.findViewById(R.id.endTripButton).getVisibility());

		search(finder, R.id.startTripButton, FIND, "aliados");
		assertEquals("STCP_Aliados, Jardim", names(finder));
		// The track leaving the start ends at the passed-in point, kept as GPS coordinates with
		// the longitude in coordY.
		Track track = calculate(finder).getRoute().get(0);
		assertEquals(TypeOfPlace.GPSCoordinates, track.getOut().getType());
		assertEquals(-8.6598, track.getOut().getCoordY(), 0);
		assertEquals("Jardim", trips().trips.get(0).getEndPlace().getName());
	}

	@Test
	public void pointsArePlacedAsStartEndOrPassingAndMoved()
	{
		RouteFinderScreen finder = finder(1);
		search(finder, R.id.endTripButton, FIND, "antas");
		// Up and down on a single point change nothing.
		act(finder, 0, 0);
		act(finder, 0, 1);
		assertEquals(View.VISIBLE, finder.findViewById(R.id.startTripButton).getVisibility());
		// With only an end point, passing points cannot be added yet.
		assertFalse(finder.findViewById(R.id.passingPointsButton).isEnabled());
		search(finder, R.id.startTripButton, FIND, "queijo");
		search(finder, R.id.passingPointsButton, FIND, "bessa");
		search(finder, R.id.passingPointsButton, FIND, "batalha");
		assertEquals("STCP_Castelo do Queijo, STCP_Bessa, STCP_Batalha, STCP_Antas", names(finder));

		// Batalha moves up past Bessa. Up on the first point and down on the last then change
		// nothing.
		act(finder, 2, 0);
		act(finder, 0, 0);
		act(finder, 3, 1);
		assertEquals("STCP_Castelo do Queijo, STCP_Batalha, STCP_Bessa, STCP_Antas", names(finder));
		// Down on the first point swaps it with the second.
		act(finder, 0, 1);
		assertEquals("STCP_Batalha, STCP_Castelo do Queijo, STCP_Bessa, STCP_Antas", names(finder));
		// A new start replaces the current first point, Batalha, instead of adding one.
		search(finder, R.id.startTripButton, FIND, "foz");
		assertEquals("STCP_Foz, STCP_Castelo do Queijo, STCP_Bessa, STCP_Antas", names(finder));

		act(finder, 1, 2);
		// Removing point 1 and then point 0 leaves Bessa and Antas, and the start button is
		// hidden.
		act(finder, 0, 2);
		assertEquals("STCP_Bessa, STCP_Antas", names(finder));
		assertEquals(View.GONE, finder.findViewById(R.id.startTripButton).getVisibility());
		// Removing the end leaves one point. The end button shows again, and passing points stay
		// disabled.
		act(finder, 1, 2);
		assertEquals("STCP_Bessa", names(finder));
		assertEquals(View.VISIBLE, finder.findViewById(R.id.endTripButton).getVisibility());
		assertFalse(finder.findViewById(R.id.passingPointsButton).isEnabled());
	}

	@Test
	public void tracksJoinConsecutivePointsWithTheirWaitingTimes()
	{
		RouteFinderScreen finder = finder(1);
		search(finder, R.id.startTripButton, FIND, "queijo");
		search(finder, R.id.endTripButton, FIND, "antas");
		search(finder, R.id.passingPointsButton, FIND, "aliados");
		// A negative wait is refused with a toast.
		assertFalse(wait(finder, 1, "-5"));
		assertEquals(finder.getString(R.string.invalidWaitingTime), ShadowToast.getTextOfLatestToast());
		// A non-number is refused too, and the point's break time stays 0.
		assertFalse(wait(finder, 1, "ten"));
		assertEquals(0, points(finder).get(1).getBreakTime());
		assertTrue(wait(finder, 1, "10"));

		// One track per consecutive pair of points, each carrying the wait of the point it leaves:
		// none at the start, ten at Aliados.
		List<Track> route = calculate(finder).getRoute();
		assertEquals(2, route.size());
		assertEquals("STCP_CQJ", route.get(0).getIn().getCode());
		assertEquals("STCP_ALD", route.get(0).getOut().getCode());
		assertEquals(0, route.get(0).getVisitTime());
		assertEquals("STCP_ALD", route.get(1).getIn().getCode());
		assertEquals("STCP_ANT", route.get(1).getOut().getCode());
		assertEquals(10, route.get(1).getVisitTime());
	}

	@Test
	public void departByOrArriveByFillsTheRequestAndTheServerKeepsToIt() throws Exception
	{
		RouteFinderScreen finder = finder(1);
		search(finder, R.id.startTripButton, FIND, "queijo");
		search(finder, R.id.endTripButton, FIND, "aliados");
		Request departBy = calculate(finder);
		// Departing by leaves endTime empty in the request's JSON.
		assertEquals("", departBy.toJSONObject().getString("endTime"));
		for (Trip trip : trips().trips)
		{
			// No trip departs before the requested start.
			assertFalse(trip.getDepartureTime().before(departBy.getStartTime()));
		}

		// Arrive-by, dated tomorrow, is accepted and opens the time picker.
		assertTrue(date(finder, 1, 1));
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		// The label shows Before, the time and tomorrow.
		assertEquals("Before 09:30 (tomorrow)", label(finder));
		Request arriveBy = calculate(finder);
		// Arriving by leaves startTime empty instead.
		assertEquals("", arriveBy.toJSONObject().getString("startTime"));
		assertEquals(9, arriveBy.getEndTime().get(Calendar.HOUR_OF_DAY));
		List<Trip> trips = trips().trips;
		assertEquals(3, trips.size());
		for (Trip trip : trips)
		{
			assertFalse(trip.getArrivalTime().after(arriveBy.getEndTime()));
		}
		// 3600000 ms is one hour, so the third trip arrives within the hour before the end time.
		assertTrue(trips.get(2).getArrivalTime().getTimeInMillis() > arriveBy.getEndTime().getTimeInMillis() - 3600000);
	}

	@Test
	public void eachDateChoiceOnOneScreenRunsFromTodayToTwoDaysOn()
	{
		RouteFinderScreen finder = finder(1);
		String before = label(finder);
		// Three days on is refused, and the label stays as it was.
		assertFalse(date(finder, 0, 3));
		assertEquals(before, label(finder));
		// Yesterday is refused too.
		assertFalse(date(finder, 0, -1));
		assertTrue(date(finder, 0, 2));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		// Two days on is accepted, and the label starts with After and the date as dd/MM/yyyy.
		assertTrue(label(finder).startsWith("After " + new java.text.SimpleDateFormat("dd/MM/yyyy").format(day.getTime())));
		assertTrue(date(finder, 0, 1));
		// Tomorrow's label ends with the tomorrow string.
		assertTrue(label(finder).endsWith(finder.getString(R.string.tomorrow)));
	}
}
