/*
 * Robolectric tests that run the route finder to a trip search, then check the trip list, a trip's
 * detail tabs and the map tab. Each test first runs RouteFinderTest's preparation.
 * queijoToClerigos performs the finder's two searches and the calculation, and returns the trips
 * screen. The map checks read what the app put into GoogleMap's markers and polylines lists after
 * getMapAsync's callback. That callback is posted to the main looper, so the tests wait with
 * Host.idleUntil. Tests that must hold background work back swap the AsyncTask executor for a
 * PausedExecutorService and run it when ready.
 */
package com.evrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityGroup;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrilia.datatype.Message;
import com.evrilia.datatype.PassingInfo;
import com.evrilia.datatype.Place;
import com.evrilia.datatype.SubTrip;
import com.evrilia.datatype.Trip;
import com.evrilia.lists.TripListAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The trips found and a trip's legs and map, and how a trip's duration and changes show. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest
{
	/**
	 * Expected times come from the trip's own departure and arrival, formatted in 24-hour HH:mm
	 * like the rows, so no test depends on the current clock.
	 */
	private static final SimpleDateFormat HOUR = new SimpleDateFormat("HH:mm", Locale.US);

	@Before
	public void setUp()
	{
		// Each test here starts from the same prepared state as the finder tests.
		new RouteFinderTest().setUp();
	}

	/** The trips from a stop to a point of interest: line 200 from Castelo do Queijo, then a walk. */
	private static ListTripsScreen queijoToClerigos(String end)
	{
		RouteFinderScreen finder = RouteFinderTest.finder(1);
		RouteFinderTest.search(finder, R.id.startTripButton, RouteFinderTest.FIND, "queijo");
		// With end null the end is searched as the point of interest "clerigos". Otherwise the
		// given text goes through the plain find search, as the no-trip case does with "antas".
		RouteFinderTest.search(finder, R.id.endTripButton, end == null ? RouteFinderTest.POI : RouteFinderTest.FIND,
				end == null ? "clerigos" : end);
		RouteFinderTest.calculate(finder);
		return RouteFinderTest.trips();
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheTripsTheServerComputes()
	{
		ListTripsScreen screen = queijoToClerigos(null);
		ListView list = screen.findViewById(R.id.listTripsScreenList);
		assertEquals(3, list.getCount());
		assertEquals("3 trips found", text(screen.getWindow().getDecorView(), R.id.numberOfTripsFound));
		Trip first = (Trip) list.getItemAtPosition(0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Castelo do Queijo", text(row, R.id.startPlaceText));
		assertEquals("Torre dos Clérigos", text(row, R.id.endPlaceText));
		// Only the prefix is compared: the first trip's departure as HH:mm followed by "h".
		assertTrue(text(row, R.id.startHourTripText).startsWith(HOUR.format(first.getDepartureTime().getTime()) + "h"));
		// 5 stops of line 200 at 3 minutes each, then 6 minutes on foot
		assertEquals("00:21 min, 0 changes", text(row, R.id.tripTimeAndChangesText));
		assertEquals(View.VISIBLE, row.findViewById(R.id.warnSign).getVisibility());

		// Searching "antas" as a plain place gives no trip. The count text then shows the
		// tripNotFound string rather than "0 trips found".
		screen = queijoToClerigos("antas");
		assertEquals(0, ((ListView) screen.findViewById(R.id.listTripsScreenList)).getCount());
		assertEquals(screen.getString(R.string.tripNotFound), text(screen.getWindow().getDecorView(), R.id.numberOfTripsFound));
	}

	@Test
	public void aRotationWhileTheServerComputesShowsTheTripsOnTheNewScreen()
	{
		RouteFinderScreen finder = RouteFinderTest.finder(1);
		RouteFinderTest.search(finder, R.id.startTripButton, RouteFinderTest.FIND, "queijo");
		RouteFinderTest.search(finder, R.id.endTripButton, RouteFinderTest.POI, "clerigos");
		Intent trips = new Intent(finder, ListTripsScreen.class).putExtra("request", RouteFinderTest.calculate(finder));
		PausedExecutorService background = new PausedExecutorService();
		// Tasks sent to the paused executor wait until runAll, so the server computation is still
		// pending when the screen is recreated.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<ListTripsScreen> screen = Robolectric.buildActivity(ListTripsScreen.class, trips).setup();
		ListTripsScreen before = screen.get();
		// recreate acts like a rotation: the old screen no longer shows its dialog, while the new
		// one shows it as the computation is still pending.
		ListTripsScreen after = screen.recreate().get();
		assertFalse(before.loadingDialog.isShowing());
		assertTrue(after.loadingDialog.isShowing());

		// runAll runs the queued computation. The list fills on the recreated screen, so the
		// result reaches it and not the discarded one.
		background.runAll();
		Host.idleUntil(() -> !after.loadingDialog.isShowing());
		assertEquals(3, ((ListView) after.findViewById(R.id.listTripsScreenList)).getCount());
		assertEquals("3 trips found", text(after.getWindow().getDecorView(), R.id.numberOfTripsFound));
	}

	@Test
	public void showsTheLegsAndTheMapOfATrip()
	{
		ListTripsScreen screen = queijoToClerigos(null);
		shadowOf((ListView) screen.findViewById(R.id.listTripsScreenList)).performItemClick(0);
		// The click opens the trip details ActivityGroup, whose tab activity "tid1" holds the list
		// of legs.
		ActivityGroup details = (ActivityGroup) Host.next(screen);
		ListView legs = details.getLocalActivityManager().getActivity("tid1")
				.findViewById(R.id.viewTripDetailsScreenFirstTabSubTripList);
		SubTrip ride = (SubTrip) legs.getItemAtPosition(0);
		String rideStart = HOUR.format(ride.getDepartureTime().getTime()) + "h";
		View row = legs.getAdapter().getView(0, null, legs);
		assertEquals("STCP: 200", text(row, R.id.viewTripDetailsScreenFirstTextProvider));
		assertEquals("Castelo do Queijo [CQJ]", text(row, R.id.viewTripDetailsScreenFirstStartPlace));
		assertEquals("Aliados [ALD]", text(row, R.id.viewTripDetailsScreenFirstEndPlace));
		assertEquals(rideStart, text(row, R.id.subTripListRowStartTime));
		row = legs.getAdapter().getView(1, null, legs);
		assertEquals("Walking", text(row, R.id.viewTripDetailsScreenFirstTextProvider));
		assertEquals("Torre dos Clérigos [CLERIGOS]", text(row, R.id.viewTripDetailsScreenFirstEndPlace));
		// Clicking the ride leg opens a dialog. texts gathers all text under its decor view, so
		// the message is found wherever the layout puts it.
		shadowOf(legs).performItemClick(0);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Line 200 diverted"));

		((TabHost) details.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		FragmentActivity mapTab = (FragmentActivity) details.getLocalActivityManager().getActivity("tid2");
		// A one-element array lets the callback lambda store the map, since a lambda can only
		// capture effectively final locals.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) mapTab.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		// Waits until the callback has run and both the ride line and the walking line are on the
		// map; the walking line can come later than the ride.
		Host.idleUntil(() -> map[0] != null && map[0].polylines.size() == 2);
		assertEquals(6, map[0].polylines.get(0).getPoints().size());
		assertEquals(mapTab.getResources().getColor(R.color.lineColorWalk), map[0].polylines.get(1).getColor());
		// The walking line has more than its two end points, so it follows a path rather than a
		// straight segment.
		assertTrue(map[0].polylines.get(1).getPoints().size() > 2);
		List<String> markers = new ArrayList<String>();
		for (Marker marker : map[0].markers)
		{
			markers.add(marker.getTitle() + " " + marker.getSnippet());
		}
		assertEquals("Aliados [ALD] " + HOUR.format(ride.getArrivalTime().getTime()) + " - get off", markers.get(0));
		// There are seven markers. Index 0 is the get-off stop with the ride's arrival time, index
		// 5 the boarding stop, and index 6 the end of the trip.
		assertEquals(7, markers.size());
		// substring(0, 5) drops the trailing "h", leaving the HH:mm that the marker snippet shows.
		assertEquals("Castelo do Queijo [CQJ] " + rideStart.substring(0, 5), markers.get(5));
		assertEquals(BitmapDescriptorFactory.fromResource(R.drawable.end_trip), map[0].markers.get(6).getIcon());
		assertTrue(markers.get(6).startsWith("Torre dos Clérigos "));
		// After the map tab has loaded, the first leg still shows its start time, and both legs
		// show the same start date.
		assertEquals(rideStart, text(legs.getAdapter().getView(0, null, legs), R.id.subTripListRowStartTime));
		assertEquals(text(row, R.id.viewTripDetailsScreenFirstStartDate),
				text(legs.getAdapter().getView(1, null, legs), R.id.viewTripDetailsScreenFirstStartDate));
	}

	@Test
	public void theMapTabCopesWithAPauseBeforeItsMapAndWithNoWalkingPath() throws Exception
	{
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), ViewTripDetailsScreenSecondTab.class)
				.putExtra("trip", queijoToClerigos(null).trips.get(0));
		// This first tab instance is paused before its map is ever handed over, to check that the
		// tab copes with that order.
		Robolectric.buildActivity(ViewTripDetailsScreenSecondTab.class, tab).create().start().resume().pause();

		// the directions service cannot be reached: the walking path is left out
		String port = System.getProperty("http.proxyPort");
		// With the proxy port set to 1, connections through it fail, so the directions request for
		// the walking path cannot complete. The finally block restores the old value.
		System.setProperty("http.proxyPort", "1");
		try
		{
			PausedExecutorService background = new PausedExecutorService();
			ShadowPausedAsyncTask.overrideExecutor(background);
			FragmentActivity mapTab = Robolectric.buildActivity(ViewTripDetailsScreenSecondTab.class, tab).setup().get();
			GoogleMap[] map = new GoogleMap[1];
			((SupportMapFragment) mapTab.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
			// Waits for all seven markers first; only then does runAll run the held walking-path
			// task, which fails.
			Host.idleUntil(() -> map[0] != null && map[0].markers.size() == 7);
			background.runAll();
			// idleFor(0) runs the main-thread work the failed task posted, after which only the
			// ride line remains.
			Host.idleFor(0);
			assertEquals(1, map[0].polylines.size());
		}
		finally
		{
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void withoutLocationPermissionTheTripMapStillShowsTheTrip()
	{
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), ViewTripDetailsScreenSecondTab.class)
				.putExtra("trip", queijoToClerigos(null).trips.get(0));
		// Even with fine location denied, the map must still get all seven markers and both lines.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		FragmentActivity mapTab = Robolectric.buildActivity(ViewTripDetailsScreenSecondTab.class, tab).setup().get();
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) mapTab.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		Host.idleUntil(() -> map[0] != null && map[0].markers.size() == 7 && map[0].polylines.size() == 2);
	}

	/**
	 * Concatenates the text of the view and all its descendants, depth first; a view that is not a
	 * TextView adds nothing of its own.
	 */
	private static String texts(View view)
	{
		StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
		// The instanceof test is part of the loop condition, so a view that is not a ViewGroup
		// runs zero passes.
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++)
		{
			all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	@Test
	public void aTripShowsItsDurationChangesAndWarning()
	{
		Calendar departure = Calendar.getInstance(), arrival = Calendar.getInstance();
		// The arrival is 95 minutes 30 seconds after departure. The row shows "01:35": hours and
		// minutes, with the seconds dropped.
		arrival.setTimeInMillis(departure.getTimeInMillis() + (95 * 60 + 30) * 1000);
		ArrayList<SubTrip> legs = new ArrayList<SubTrip>();
		legs.add(new SubTrip(1, 0, 0, "STCP_200", new ArrayList<Message>(), "STCP", 0, 0, new ArrayList<PassingInfo>(),
				departure, arrival, false, 0));
		Place stop = new Place("STCP_Bessa", "STCP_BSS", Place.TypeOfPlace.Stop, 41.162, -8.643, "STCP");
		ArrayList<Trip> trips = new ArrayList<Trip>();
		// The 2 passed here is what the row shows as "2 changes".
		trips.add(new Trip("STCP_200", departure, arrival, stop, stop, 2, 0, legs, 0));
		ArrayList<SubTrip> warned = new ArrayList<SubTrip>();
		// This trip's only leg carries one Message, which makes its row show the warning sign.
		warned.add(new SubTrip(1, 0, 0, "STCP_200", new ArrayList<Message>(List.of(new Message(7))), "STCP", 0, 0,
				new ArrayList<PassingInfo>(), departure, arrival, false, 0));
		trips.add(new Trip("STCP_200", departure, arrival, stop, stop, 2, 0, warned, 0));
		TripListAdapter adapter = new TripListAdapter(RuntimeEnvironment.getApplication(), R.layout.triplistrow, trips);
		View row = adapter.getView(0, null, null);
		assertEquals("01:35 min, 2 changes", text(row, R.id.tripTimeAndChangesText));
		assertEquals(View.GONE, row.findViewById(R.id.warnSign).getVisibility());
		// Passing row as the recycled view draws the warned trip into the first trip's view,
		// setting up the next check.
		assertEquals(View.VISIBLE, adapter.getView(1, row, null).findViewById(R.id.warnSign).getVisibility());
		// A row recycled from a warned trip shows no warning for a trip without messages.
		assertEquals(View.GONE, adapter.getView(0, row, null).findViewById(R.id.warnSign).getVisibility());
	}
}
