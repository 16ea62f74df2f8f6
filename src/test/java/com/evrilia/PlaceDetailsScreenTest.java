/*
 * Robolectric tests of PlaceDetailsScreen, an ActivityGroup whose tabs hold a place's details (0),
 * its map (1) and, for stops, its next departures (2). open() passes the place and the tab to
 * start on. tab() checks which tab is shown and returns the activity inside it. Departures are
 * read from a table whose first row is the title, with the line in cell 1 and the minutes in cell
 * 3. setUp grants fine location, which one test takes back.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrilia.controller.FavPlaceController;
import com.evrilia.datatype.Place;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * A stop's next departures, its details and its map, on PlaceDetailsScreen's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailsScreenTest
{
	/**
	 * Name and code both carry the provider prefix, which the details tab drops.
	 */
	private static final Place ALIADOS = new Place("STCP_Aliados", "STCP_ALD", Place.TypeOfPlace.Stop, 41.1483,
			-8.6112, "STCP");

	@Before
	public void setUp()
	{
		Host.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Test
	public void listsTheNextDeparturesWithTheirMessages()
	{
		PlaceDetailsScreenThirdTab tab = (PlaceDetailsScreenThirdTab) tab(open(ALIADOS, 2), 2);
		List<TableRow> rows = departures(tab);
		List<String> lines = new ArrayList<String>();
		// Rows must come in rising minutes, each marked real-time with a trailing " *"; "4 *"
		// parses as 4.
		float last = 0;
		for (TableRow row : rows)
		{
			lines.add(cell(row, 1));
			String minutes = cell(row, 3);
			assertTrue(minutes, minutes.endsWith(" *"));
			float value = Float.parseFloat(minutes.substring(0, minutes.length() - 2));
			assertTrue(value >= last);
			last = value;
		}
		assertTrue(lines.contains("200") && lines.contains("500"));

		// The warning button shows the message set for the whole stop.
		tab.findViewById(R.id.placeDetailsScreenThirdTabScreenWarnButton).performClick();
		assertTrue(shownMessage().contains("The Aliados stop moved 50 m north"));
		TableRow warned = rows.get(lines.indexOf("200"));
		// A row whose line has a message can be tapped to show it, while a row without one is not
		// clickable.
		assertTrue(warned.performClick());
		assertTrue(shownMessage().contains("Line 200 diverted"));
		assertFalse(rows.get(lines.indexOf("500")).isClickable());
	}

	@Test
	public void marksOnlyRealTimeDepartures()
	{
		Place trindade = new Place("METRO DO PORTO_Trindade", "METRO DO PORTO_TRD", Place.TypeOfPlace.Stop, 41.1522,
				-8.6093, "METRO DO PORTO");
		PlaceDetailsScreenThirdTab tab = (PlaceDetailsScreenThirdTab) tab(open(trindade, 2), 2);
		for (TableRow row : departures(tab))
		{
			// Departures at this stop carry no real-time mark.
			assertFalse(cell(row, 3).contains("*"));
		}
	}

	@Test
	public void aStopWithoutANameIsTitledByItsCode()
	{
		// Built without a name, so the title is an empty name, a space and the bracketed code: "
		// [BSS]".
		Place bessa = new Place("STCP_BSS", Place.TypeOfPlace.Stop, 41.162, -8.643, "STCP");
		Activity tab = tab(open(bessa, 2), 2);
		assertEquals(" [BSS]", ((TextView) tab.findViewById(R.id.placeDetailsScreenThirdTabScreenPlaceNameTextView))
				.getText().toString());
	}

	@Test
	public void refreshesAtMostEvery45Seconds()
	{
		PlaceDetailsScreenThirdTab tab = (PlaceDetailsScreenThirdTab) tab(open(ALIADOS, 2), 2);
		departures(tab);
		View refresh = tab.findViewById(R.id.placeDetailsScreenThirdTabScreenRefreshButton);
		TableLayout table = (TableLayout) tab.findViewById(R.id.placeDetailsScreenThirdTabScreenTable);
		// The first tap, straight after the opening load, clears the table and reloads.
		refresh.performClick();
		assertEquals(0, table.getChildCount());
		departures(tab);
		// A second tap just after the reload leaves the rows in place, since 45 seconds have not
		// passed on the test clock.
		refresh.performClick();
		assertTrue(table.getChildCount() > 1);
	}

	@Test
	public void turnedWhileLoadingTheTurnedTabListsTheDepartures()
	{
		PausedExecutorService requests = new PausedExecutorService();
		// Paused before setup, so the first instance's departure request is still queued at the
		// recreate.
		ShadowPausedAsyncTask.overrideExecutor(requests);
		ActivityController<PlaceDetailsScreenThirdTab> tab = Robolectric.buildActivity(PlaceDetailsScreenThirdTab.class,
				new Intent(RuntimeEnvironment.getApplication(), PlaceDetailsScreenThirdTab.class).putExtra("place", ALIADOS))
				.setup();
		// The loading dialog the first instance shows.
		Dialog loading = ShadowDialog.getLatestDialog();
		tab.recreate();
		assertFalse(loading.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The queued request finishes after the recreate, and its rows, real-time marks included,
		// must land on the new tab.
		requests.runAll();
		assertTrue(cell(departures(tab.get()).get(0), 3).endsWith(" *"));
	}

	@Test
	public void addsAndRemovesTheStopAsAFavourite()
	{
		Activity tab = tab(open(ALIADOS, 2), 2);
		ImageButton button = (ImageButton) tab.findViewById(R.id.placeDetailsScreenThirdTabScreenFavoriteButton);
		FavPlaceController favourites = new FavPlaceController(tab);
		// Adding asks for a custom name in a dialog holding one EditText.
		button.performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Downtown");
		PickPlaceTest.confirm();
		assertEquals("Downtown", favourites.getPlaceInLocalDB("STCP_ALD").getCustomName());
		// The icon turns to the favorited drawable once the place is stored.
		assertEquals(R.drawable.ic_action_favorited, shadowOf(button.getDrawable()).getCreatedFromResId());

		// A second tap asks to confirm the removal, and the icon then returns to the plain one.
		button.performClick();
		PickPlaceTest.confirm();
		assertNull(favourites.getPlaceInLocalDB("STCP_ALD"));
		assertEquals(R.drawable.ic_action_favorite, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void showsThePlacesDetailsAndMap()
	{
		Activity screen = open(ALIADOS, 0);
		Activity details = tab(screen, 0);
		// The name and code lose their provider prefix, followed by type, latitude, longitude and
		// provider.
		assertEquals("Aliados ALD Stop 41.1483 -8.6112 STCP", texts(details));
		details.findViewById(R.id.placeDetailsScreenFirstTabTurnByTurnDirectionsButton).performClick();
		Intent directions = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// Directions open a maps link with the place as the destination, latitude before
		// longitude.
		assertEquals("http://maps.google.com/maps?daddr=41.1483,-8.6112", directions.getDataString());

		GoogleMap map = map(screen);
		// One marker sits at the place, and the camera is centred on it.
		assertEquals(1, map.markers.size());
		assertEquals(new LatLng(41.1483, -8.6112), map.markers.get(0).getPosition());
		assertEquals(new LatLng(41.1483, -8.6112), map.getCameraPosition().target);
	}

	@Test
	public void withoutLocationPermissionTheMapStillCentresOnThePlace()
	{
		// Overrides the grant made in setUp.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		GoogleMap map = map(open(ALIADOS, 0));
		assertEquals(new LatLng(41.1483, -8.6112), map.getCameraPosition().target);
	}

	@Test
	public void placeThatIsNotAStopAndHasNoPosition()
	{
		// Coordinates 0, 0 count as no position.
		Place unknown = new Place("POI_X", Place.TypeOfPlace.PointOfInterest, 0, 0, "");
		Activity screen = open(unknown, 2);
		TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
		// Only two tabs exist, and asking for tab 2 leaves tab 0 shown.
		assertEquals(2, tabs.getTabWidget().getTabCount());
		Activity details = tab(screen, 0);
		// The name and both coordinates read "Not available", and the code keeps only X. The empty
		// provider's view is hidden, because texts() adds visible values only and the string has
		// no trailing space.
		assertEquals("Not available X Point of interest Not available Not available", texts(details));
		details.findViewById(R.id.placeDetailsScreenFirstTabTurnByTurnDirectionsButton).performClick();
		// Without a position no directions are started, only the toast.
		assertNull(shadowOf(details).getNextStartedActivity());
		assertEquals(details.getString(R.string.placeLocationNotFound), ShadowToast.getTextOfLatestToast());

		// Clears the toasts, so the one checked next must come from the map tab.
		ShadowToast.reset();
		assertTrue(map(screen).markers.isEmpty());
		assertEquals(details.getString(R.string.placeLocationNotFound), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMapTabLeftBeforeItsMapIsReadyStoresNoPosition()
	{
		// The tab runs straight to pause with no idling in between.
		Robolectric.buildActivity(PlaceDetailsScreenSecondTab.class, new Intent(RuntimeEnvironment.getApplication(),
				PlaceDetailsScreenSecondTab.class).putExtra("place", ALIADOS)).create().start().postCreate(null).resume().pause();
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("LAST_MAP_POSITION", Context.MODE_PRIVATE).contains("latitude"));
	}

	private static Activity open(Place place, int tabNum)
	{
		return Host.open(new Intent(RuntimeEnvironment.getApplication(), PlaceDetailsScreen.class)
				.putExtra("place", place).putExtra("tabNum", tabNum));
	}

	/** The tab shown, which must be the one at the index given. */
	private static Activity tab(Activity screen, int index)
	{
		// The tab shown must be the one asked for.
		assertEquals(index, ((TabHost) screen.findViewById(android.R.id.tabhost)).getCurrentTab());
		return ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the map tab and returns its map once ready. */
	private static GoogleMap map(Activity screen)
	{
		((TabHost) screen.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		// The click on the second tab header must switch to the map tab, which tab() checks.
		FragmentActivity tab = (FragmentActivity) tab(screen, 1);
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) tab.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		// The map arrives through the callback, so the helper idles until the callback sets it.
		Host.idleUntil(() -> map[0] != null);
		return map[0];
	}

	/** The departure rows, once the answer is drawn (the title row left out). */
	private static List<TableRow> departures(Activity tab)
	{
		TableLayout table = (TableLayout) tab.findViewById(R.id.placeDetailsScreenThirdTabScreenTable);
		// Waits until at least one departure row follows the title row.
		Host.idleUntil(() -> table.getChildCount() > 1);
		List<TableRow> rows = new ArrayList<TableRow>();
		// Starts at 1 to skip the title row.
		for (int i = 1; i < table.getChildCount(); i++)
		{
			rows.add((TableRow) table.getChildAt(i));
		}
		return rows;
	}

	private static String cell(TableRow row, int column)
	{
		return ((TextView) row.getChildAt(column)).getText().toString();
	}

	private static String shownMessage()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The values the details tab shows, in order. */
	private static String texts(Activity details)
	{
		int[] ids = {R.id.placeDetailsScreenFirstTabNameTextView, R.id.placeDetailsScreenFirstTabCodeTextView,
				R.id.placeDetailsScreenFirstTabTypeTextView, R.id.placeDetailsScreenFirstTabLatitudeTextView,
				R.id.placeDetailsScreenFirstTabLongitudeTextView, R.id.placeDetailsScreenFirstTabProviderTextView};
		StringBuilder shown = new StringBuilder();
		for (int id : ids)
		{
			TextView text = (TextView) details.findViewById(id);
			if (text.getVisibility() == View.VISIBLE)
			{
				// Values join with single spaces, and hidden views add nothing.
				shown.append(shown.length() > 0 ? " " : "").append(text.getText());
			}
		}
		return shown.toString();
	}
}
