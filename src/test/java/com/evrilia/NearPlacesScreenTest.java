/*
 * Follows the near-places flow. A main menu dashboard button asks SelectGPSPositionScreen for a
 * place; its result opens the radius dialog, whose OK starts NearPlacesScreen with place, radius
 * and type extras. NearPlacesScreen is an ActivityGroup whose tabs run through
 * HostShadows.TabActivities: tid2 holds the map and tid1 the list, and tab() reads each tab's
 * activity by id. tabs() waits until both tabs exist, rows() switches to the list and reads its
 * places, and the tests compare codes, markers and the intents that taps start.
 */
package com.evrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrilia.datatype.Place;
import com.evrilia.datatype.RouteRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Stops or points of interest near a position, from the main menu's buttons 3 and 4 through
 * the radius dialog to NearPlacesScreen's map and list tabs, against the stubs' server.
 */
@RunWith(RobolectricTestRunner.class)
public class NearPlacesScreenTest
{
	/** Rua de Júlio Dinis, as the stubs' geocoder places it. */
	private static final Place JULIO_DINIS = new Place("Rua de Júlio Dinis, Porto", "", Place.TypeOfPlace.GPSCoordinates,
			41.157, -8.629, "");

	@Before
	public void setUp()
	{
		Host.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The last known location is static, so clearing it keeps one test's position out of the
		// next.
		MyGPSPosition.myLastKnowLocation = null;
	}

	@Test
	public void nearStopsFromTheMainMenu()
	{
		MainMenuScreen menu = menu();
		menu.findViewById(R.id.mainMenuScreenDashboardButton3).performClick();
		// The menu starts the position screen for a result. The test opens that same intent, picks
		// through it, then hands its result code and intent back with receiveResult, in place of
		// the system.
		ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
		SelectGPSPositionScreen position = (SelectGPSPositionScreen) Host.open(pick.intent);
		SelectGPSPositionScreenTest.map(position);
		SelectGPSPositionScreenTest.search(position, "Júlio Dinis");
		position.findViewById(R.id.selectGPSPositionScreenOKButton).performClick();
		shadowOf(menu).receiveResult(pick.intent, shadowOf(position).getResultCode(), shadowOf(position).getResultIntent());

		// The result opens the radius dialog. Progress 300 reads 500 m because the radius is 200
		// plus the progress, as the radius test's 200 m at progress 0 and 1000 m at the maximum
		// confirm.
		Dialog radius = ShadowDialog.getLatestDialog();
		((SeekBar) radius.findViewById(R.id.nearStopsScreenMetersDialogSeekBar)).setProgress(300);
		assertEquals("500 m", ((TextView) radius.findViewById(R.id.nearStopsScreenMetersDialogTextView)).getText().toString());
		radius.findViewById(R.id.nearStopsScreenMetersDialogOkButton).performClick();
		Activity near = tabs(Host.next(menu));

		// nearest first, as markers on the map and as rows of the list
		GoogleMap map = SelectGPSPositionScreenTest.map((FragmentActivity) tab(near, "tid2"));
		// Each marker is read as title plus snippet, here a place's name and its short code.
		List<String> markers = new ArrayList<String>();
		for (Marker marker : map.markers)
		{
			markers.add(marker.getTitle() + " " + marker.getSnippet());
		}
		// The same three places in both views, nearest first. The list's codes carry the operator
		// prefix that the map snippets leave out.
		assertEquals(List.of("Casa da Música CMS", "Carolina Michaëlis CMI", "Casa da Música CMU"), markers);
		assertEquals(List.of("STCP_CMS", "METRO DO PORTO_CMI", "METRO DO PORTO_CMU"), codes(rows(near)));
		// the host lays the map tab out before its map is ready; coming back to it lays it out again
		((TabHost) near.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		Host.idleFor(0);
		// The expected centre is the midpoint of 41.1566 and 41.1608 and of -8.6298 and -8.6243,
		// that is 41.1587, -8.62705.
		SelectGPSPositionScreenTest.assertAt(map, (41.1566 + 41.1608) / 2, (-8.6298 - 8.6243) / 2);
	}

	@Test
	public void buttonsChooseStopsOrPointsOfInterest()
	{
		MainMenuScreen menu = menu();
		// Button 3 asks for stops (type 1) and button 4 for points of interest (type 2). Within
		// 500 m the point-of-interest list holds only Casa da Música.
		assertEquals(1, nearIntent(menu, R.id.mainMenuScreenDashboardButton3).getIntExtra("type", 0));
		Intent pois = nearIntent(menu, R.id.mainMenuScreenDashboardButton4);
		assertEquals(2, pois.getIntExtra("type", 0));
		assertEquals(List.of("POI_CASAMUSICA"), codes(rows(tabs(Host.open(pois)))));
	}

	@Test
	public void radiusFollowsTheSeekBarFrom200To1000Metres()
	{
		MainMenuScreen menu = menu();
		menu.findViewById(R.id.mainMenuScreenDashboardButton3).performClick();
		Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
		// The place is handed back directly as the result, skipping the position screen. The
		// dialog then opens at 200 m with progress 0.
		shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("place", JULIO_DINIS));
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = (TextView) dialog.findViewById(R.id.nearStopsScreenMetersDialogTextView);
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.nearStopsScreenMetersDialogSeekBar);
		assertEquals("200 m", text.getText().toString());
		// At the bar's maximum the text reads 1000 m. Back at 0, OK starts NearPlacesScreen with
		// radius 200, the smallest the bar gives.
		bar.setProgress(bar.getMax());
		assertEquals("1000 m", text.getText().toString());
		bar.setProgress(0);
		dialog.findViewById(R.id.nearStopsScreenMetersDialogOkButton).performClick();
		assertEquals(200, shadowOf(menu).getNextStartedActivity().getIntExtra("radius", 0));
	}

	@Test
	public void aStopOpensItsDetailsAPointOfInterestTheRouteFinderFromHere()
	{
		// Puts the device at 41.1600, -8.6440, the position the point-of-interest case later
		// expects as the route's start.
		SelectGPSPositionScreenTest.locate(41.1600, -8.6440);
		Activity stops = tabs(Host.open(near(1, 500)));
		GoogleMap map = SelectGPSPositionScreenTest.map((FragmentActivity) tab(stops, "tid2"));
		// For stops, both the second marker's info window and the list's second row open
		// PlaceDetailsScreen for METRO DO PORTO_CMI. Each tab starts it from its own activity, so
		// each is checked on its own tab.
		map.clickInfoWindow(map.markers.get(1));
		assertDetailsOf("METRO DO PORTO_CMI", tab(stops, "tid2"));
		// Called to switch to the list tab, so that tab's activity exists before its list is read.
		rows(stops);
		ListView list = (ListView) tab(stops, "tid1").findViewById(R.id.nearStopsScreenSecondTabStopList);
		shadowOf(list).performItemClick(1);
		assertDetailsOf("METRO DO PORTO_CMI", tab(stops, "tid1"));

		Activity pois = tabs(Host.open(near(2, 500)));
		map = SelectGPSPositionScreenTest.map((FragmentActivity) tab(pois, "tid2"));
		// For points of interest, both the marker and the list row start the route finder from the
		// device's position instead.
		map.clickInfoWindow(map.markers.get(0));
		assertRouteFromHereTo("POI_CASAMUSICA", tab(pois, "tid2"));
		rows(pois);
		list = (ListView) tab(pois, "tid1").findViewById(R.id.nearStopsScreenSecondTabStopList);
		shadowOf(list).performItemClick(0);
		assertRouteFromHereTo("POI_CASAMUSICA", tab(pois, "tid1"));
	}

	@Test
	public void turnedWhileLoadingTheTurnedScreenShowsThePlaces()
	{
		// A paused executor holds each AsyncTask's work until runAll, so the request is still
		// pending when the screen is recreated. The first loading dialog must be gone and the
		// recreated screen's own dialog showing; once the work runs, the recreated screen lists
		// the places and closes its dialog.
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		ActivityController<NearPlacesScreen> screen = Robolectric.buildActivity(NearPlacesScreen.class, near(1, 500)).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		screen.recreate();
		assertFalse(loading.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		requests.runAll();
		assertEquals(List.of("STCP_CMS", "METRO DO PORTO_CMI", "METRO DO PORTO_CMU"), codes(rows(tabs(screen.get()))));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutLocationPermissionTheMapStillShowsThePlaces()
	{
		// Location permission is denied after setUp granted it. The map must still get all three
		// markers, and tapping one still opens details.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity stops = tabs(Host.open(near(1, 500)));
		GoogleMap map = SelectGPSPositionScreenTest.map((FragmentActivity) tab(stops, "tid2"));
		assertEquals(3, map.markers.size());
		map.clickInfoWindow(map.markers.get(1));
		assertDetailsOf("METRO DO PORTO_CMI", tab(stops, "tid2"));
	}

	@Test
	public void nothingWithinTheRadiusShowsTheNoResultsToast()
	{
		// Within 200 m of this place there is no point of interest, so the screen shows a
		// no-results toast and adds no tab.
		ShadowToast.reset();
		Activity near = Host.open(near(2, 200));
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((TabHost) near.findViewById(android.R.id.tabhost)).getTabWidget().getChildCount());
	}

	@Test
	public void aMapOfNoPlacesOpensEmpty()
	{
		// The map tab opened alone with an empty place list must hold no markers, even after a
		// further layout pass.
		Activity tab = Host.open(mapTab());
		GoogleMap map = SelectGPSPositionScreenTest.map((FragmentActivity) tab);
		tab.getWindow().getDecorView().requestLayout();
		Host.idleFor(0);
		assertTrue(map.markers.isEmpty());
	}

	@Test
	public void theMapTabLeftBeforeItsMapIsReadyStoresNoPosition()
	{
		// Nothing idles between resume and pause, so the pause runs before queued map work. At
		// that point the LAST_MAP_POSITION store must get no latitude.
		Robolectric.buildActivity(NearPlacesScreenFirstTab.class, mapTab()).create().start().postCreate(null).resume().pause();
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("LAST_MAP_POSITION", Context.MODE_PRIVATE).contains("latitude"));
	}

	/** The map tab as NearPlacesScreen starts it when no place was found. */
	private static Intent mapTab()
	{
		return new Intent(RuntimeEnvironment.getApplication(), NearPlacesScreenFirstTab.class)
				.putExtra("nearPlaces", new ArrayList<Place>()).putExtra("myPlace", JULIO_DINIS);
	}

	private static MainMenuScreen menu()
	{
		MainMenuScreen menu = (MainMenuScreen) Host.open(new Intent(RuntimeEnvironment.getApplication(),
				MainMenuScreen.class));
		// The menu's start-message request runs behind its loading dialog; waiting for it to close
		// keeps those dialogs apart from the ones a test reads next.
		Host.idleUntil(() -> !menu.loadingDialog.isShowing());
		return menu;
	}

	/** Presses a main menu button, picks Rua de Júlio Dinis and confirms 500 m in the radius dialog. */
	private static Intent nearIntent(MainMenuScreen menu, int button)
	{
		// Also checks that the picker is SelectGPSPositionScreen and that the intent carries the
		// picked place by name. It returns the NearPlacesScreen intent the menu started, without
		// opening that screen.
		menu.findViewById(button).performClick();
		Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(SelectGPSPositionScreen.class.getName(), pick.getComponent().getClassName());
		shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("place", JULIO_DINIS));
		Dialog radius = ShadowDialog.getLatestDialog();
		((SeekBar) radius.findViewById(R.id.nearStopsScreenMetersDialogSeekBar)).setProgress(300);
		radius.findViewById(R.id.nearStopsScreenMetersDialogOkButton).performClick();
		Intent near = shadowOf(menu).getNextStartedActivity();
		assertEquals(JULIO_DINIS.getName(), ((Place) near.getSerializableExtra("place")).getName());
		return near;
	}

	/** NearPlacesScreen around Rua de Júlio Dinis, as MainMenuScreen starts it. */
	private static Intent near(int type, int radius)
	{
		return new Intent(RuntimeEnvironment.getApplication(), NearPlacesScreen.class).putExtra("place", JULIO_DINIS)
				.putExtra("radius", radius).putExtra("type", type);
	}

	/** The screen once its tabs are built. */
	private static Activity tabs(Activity near)
	{
		// Two tab indicators mean the places arrived and both tabs were added. The further idle
		// with 0 runs the work those tabs queued.
		Host.idleUntil(() -> ((TabHost) near.findViewById(android.R.id.tabhost)).getTabWidget().getChildCount() == 2);
		Host.idleFor(0);
		return near;
	}

	private static Activity tab(Activity near, String id)
	{
		// Under HostShadows.TabActivities, this returns the activity started for that tab id, or
		// null if that tab has not been started yet.
		return ((ActivityGroup) near).getLocalActivityManager().getActivity(id);
	}

	/** Opens the list tab and gives its places. */
	private static List<Place> rows(Activity near)
	{
		((TabHost) near.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The list belongs to the tid1 tab's activity, and its items are Place objects.
		ListView list = (ListView) tab(near, "tid1").findViewById(R.id.nearStopsScreenSecondTabStopList);
		List<Place> places = new ArrayList<Place>();
		for (int i = 0; i < list.getCount(); i++)
		{
			places.add((Place) list.getItemAtPosition(i));
		}
		return places;
	}

	private static List<String> codes(List<Place> places)
	{
		List<String> codes = new ArrayList<String>();
		for (Place place : places)
		{
			codes.add(place.getCode());
		}
		return codes;
	}

	private static void assertDetailsOf(String code, Activity tab)
	{
		// getNextStartedActivity removes the intent it returns, so each call consumes one tap's
		// intent.
		Intent details = shadowOf(tab).getNextStartedActivity();
		assertEquals(PlaceDetailsScreen.class.getName(), details.getComponent().getClassName());
		assertEquals(code, ((Place) details.getSerializableExtra("place")).getCode());
	}

	/**
	 * The tap returns before the geocoder answers, off the UI thread; then the route finder opens with
	 * the device's position, named by the geocoder, then the place.
	 */
	private static void assertRouteFromHereTo(String code, Activity tab)
	{
		// Right after the tap nothing has started yet; the test idles until the route finder
		// intent appears. That intent must carry type 2 and a RouteRequest of exactly two points:
		// the located position named Avenida da Boavista, Porto, then the tapped place. The final
		// null check ensures nothing else was started.
		assertNull(shadowOf(tab).peekNextStartedActivity());
		Host.idleUntil(() -> shadowOf(tab).peekNextStartedActivity() != null);
		Intent finder = shadowOf(tab).getNextStartedActivity();
		assertEquals(RouteFinderScreen.class.getName(), finder.getComponent().getClassName());
		assertEquals(2, finder.getIntExtra("type", 0));
		RouteRequest route = (RouteRequest) finder.getSerializableExtra("routeRequest");
		Place here = route.getTripPoints().get(0).getPlace();
		assertEquals("Avenida da Boavista, Porto", here.getName());
		assertEquals(41.1600, here.getCoordX(), 1e-9);
		assertEquals(-8.6440, here.getCoordY(), 1e-9);
		assertEquals(code, route.getTripPoints().get(1).getPlace().getCode());
		assertEquals(2, route.getTripPoints().size());
		assertNull(shadowOf(tab).getNextStartedActivity());
	}
}
