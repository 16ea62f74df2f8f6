/*
 * Robolectric tests that drive the stop pickers reached from the main menu's button 1 (provider,
 * line and direction spinners, a name search, the recent places and the favourites) and check the
 * Place each one hands back. pick() builds a fresh main menu, keeps it in the menu field and opens
 * the screen its popup row starts. opensNextDepartures() then feeds that screen's result back to
 * the same menu, so it only works after pick() in the same test. The other helpers imitate taps
 * and typing, then wait through Host until loading dialogs close or lists fill.
 */
package com.evrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrilia.controller.FavPlaceController;
import com.evrilia.controller.PlaceController;
import com.evrilia.datatype.FavoritePlace;
import com.evrilia.datatype.Place;
import com.evrilia.lists.FavPlaceListAdapter;
import com.evrilia.lists.PlaceListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Picking a stop by provider, line and direction, by name, from the recent places and from
 * the favourites; each pick made from the main menu's button 1 opens the stop's next departures.
 */
@RunWith(RobolectricTestRunner.class)
public class PickPlaceTest
{
	/**
	 * Positions of the rows in the popup of the main menu's button 1, counted from the top; pick()
	 * clicks the child at that index.
	 */
	private static final int FAVOURITES = 0, HISTORY = 1, FIND = 2, SELECT = 3;
	/**
	 * Set by pick() and read by opensNextDepartures(). It stays null until pick() runs, and each
	 * pick() replaces it with a new menu.
	 */
	private MainMenuScreen menu;

	@Before
	public void setUp()
	{
		Host.server();
	}

	@Test
	public void selectsAStopByProviderLineAndDirection()
	{
		// The screen opens with a loading dialog, and the spinners are only driven once it has
		// closed.
		SelectPlaceScreen screen = (SelectPlaceScreen) pick(SELECT);
		Host.idleUntil(() -> !screen.loadingDialog.isShowing());
		// Pressing OK before any stop is chosen raises the error toast checked below.
		screen.findViewById(R.id.selectStopScreenOKButton).performClick();
		assertEquals(screen.getString(R.string.aPlaceMustBeSelectedError), ShadowToast.getTextOfLatestToast());

		choose(screen, R.id.selectStopScreenProviderSpinner, "STCP");
		// Under the chosen provider the line spinner starts with its prompt, so "200" sits at
		// index 1 and "500" at index 2.
		assertEquals(Arrays.asList("Select a line", "200", "500"), items(screen, R.id.selectStopScreenLineSpinner));
		choose(screen, R.id.selectStopScreenLineSpinner, "200");
		// The result code joins the provider prefix and an underscore to the bracketed stop code,
		// so "Aliados [ALD]" ends in ALD, as checked below.
		choose(screen, R.id.selectStopScreenReturnPlaceSpinner, "Aliados [ALD]");
		screen.findViewById(R.id.selectStopScreenOKButton).performClick();
		opensNextDepartures(screen, "STCP_ALD");
	}

	@Test
	public void splitsALinesStopsIntoItsTwoDirections()
	{
		// Opened straight rather than through the menu, so the result is read from the screen's
		// own shadow instead of being passed on.
		SelectPlaceScreen screen = (SelectPlaceScreen) Host.open(new Intent(RuntimeEnvironment.getApplication(),
				SelectPlaceScreen.class));
		Host.idleUntil(() -> !screen.loadingDialog.isShowing());
		choose(screen, R.id.selectStopScreenProviderSpinner, "STCP");
		choose(screen, R.id.selectStopScreenLineSpinner, "200");
		choose(screen, R.id.selectStopScreenLineSpinner, "500");

		List<String> go = Arrays.asList("Select a stop", "Foz", "Pasteleira [PST]", "Campo Alegre [CAL]",
				"Cordoaria [COR]", "Aliados [ALD]", "Marquês [MRQ]", "Antas [ANT]");
		// The return list is the going list reversed behind the same prompt. Index 0 keeps the
		// prompt while entries 1 to 7 turn round, so Antas comes first and Foz last.
		List<String> back = new ArrayList<String>(go.subList(1, go.size()));
		java.util.Collections.reverse(back);
		back.add(0, go.get(0));
		assertEquals(go, items(screen, R.id.selectStopScreenGoPlaceSpinner));
		assertEquals(back, items(screen, R.id.selectStopScreenReturnPlaceSpinner));
		// Each direction label names the last stop of its list, so going ends at Antas and
		// returning ends at Foz.
		assertEquals("Direction: Antas", ((TextView) screen.findViewById(R.id.goPlaceLabel)).getText().toString());
		assertEquals("Direction: Foz", ((TextView) screen.findViewById(R.id.returnPlaceLabel)).getText().toString());

		// Only the direction chosen last counts.
		choose(screen, R.id.selectStopScreenGoPlaceSpinner, "Cordoaria [COR]");
		// Cordoaria was picked going and Marquês returning after it; the result carries Marquês's
		// code.
		choose(screen, R.id.selectStopScreenReturnPlaceSpinner, "Marquês [MRQ]");
		screen.findViewById(R.id.selectStopScreenOKButton).performClick();
		assertEquals("STCP_MRQ", ((Place) shadowOf(screen).getResultIntent().getSerializableExtra("place")).getCode());
	}

	@Test
	public void aRotationShowsTheChosenLineAndItsStopsAgain()
	{
		// Built through an ActivityController so that recreate() can put the screen through a
		// configuration change, as a rotation does.
		ActivityController<SelectPlaceScreen> controller = Robolectric.buildActivity(SelectPlaceScreen.class).setup();
		Host.idleUntil(() -> !controller.get().loadingDialog.isShowing());
		choose(controller.get(), R.id.selectStopScreenProviderSpinner, "STCP");
		choose(controller.get(), R.id.selectStopScreenLineSpinner, "500");
		choose(controller.get(), R.id.selectStopScreenGoPlaceSpinner, "Aliados [ALD]");
		// The new instance must show the provider, line and going stop chosen before, with no new
		// choices made.
		controller.recreate();
		SelectPlaceScreen screen = controller.get();
		// Runs the tasks the new instance posted while restoring its spinners.
		Host.idleFor(0);
		assertTrue(screen.findViewById(R.id.linearLayout1).isShown());
		assertTrue(screen.findViewById(R.id.selectStopScreenLineSpinner).isEnabled());
		assertTrue(screen.findViewById(R.id.selectStopScreenGoPlaceSpinner).isShown());
		assertTrue(screen.findViewById(R.id.returnPlaceLabel).isShown());
		assertEquals("Direction: Antas", ((TextView) screen.findViewById(R.id.goPlaceLabel)).getText().toString());
		assertTrue(screen.findViewById(R.id.warningGoStop).isShown());
		// The restored return spinner still works: choosing there gives the result below.
		choose(screen, R.id.selectStopScreenReturnPlaceSpinner, "Marquês [MRQ]");
		screen.findViewById(R.id.selectStopScreenOKButton).performClick();
		assertEquals("STCP_MRQ", ((Place) shadowOf(screen).getResultIntent().getSerializableExtra("place")).getCode());
	}

	@Test
	public void aRotationWhileTheStopsLoadShowsThemOnTheNewScreen()
	{
		ActivityController<SelectPlaceScreen> controller = Robolectric.buildActivity(SelectPlaceScreen.class).setup();
		Host.idleUntil(() -> !controller.get().loadingDialog.isShowing());
		choose(controller.get(), R.id.selectStopScreenProviderSpinner, "STCP");
		// The paused executor holds AsyncTask background work until runAll(), so the line's stop
		// load is still pending when the screen is recreated.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		((Spinner) controller.get().findViewById(R.id.selectStopScreenLineSpinner)).setSelection(2, false); // 500
		// Delivers the selection, which starts the load and shows the dialog while the work itself
		// stays queued.
		Host.idleFor(0);
		ProgressDialog before = controller.get().loadingDialog;
		// The old instance's dialog must be closed, and the new instance must show its own while
		// the load runs.
		SelectPlaceScreen after = controller.recreate().get();
		assertFalse(before.isShowing());
		assertTrue(after.loadingDialog.isShowing());

		// The queued load finishes only now, after the recreate, and its stops must appear on the
		// new instance.
		background.runAll();
		Host.idleUntil(() -> !after.loadingDialog.isShowing());
		assertTrue(after.findViewById(R.id.selectStopScreenReturnPlaceSpinner).isShown());
		assertEquals("Direction: Foz", ((TextView) after.findViewById(R.id.returnPlaceLabel)).getText().toString());
	}

	@Test
	public void findsAStopByName()
	{
		SearchSelectScreen screen = (SearchSelectScreen) pick(FIND);
		ListView list = (ListView) screen.findViewById(R.id.searchPlaceScreenListView);
		type(screen, "ca");
		// Even after 100 ms of idling, two letters list nothing.
		Host.idleFor(100);
		assertEquals(0, list.getCount());
		// The third letter makes "cas", the first text that brings rows.
		type(screen, "s");
		Host.idleUntil(() -> list.getCount() > 0);
		assertEquals(Arrays.asList("Castelo do Queijo [CQJ]", "Casa da Música [CMS]", "Casa da Música [CMU]"), items(list));
		// "casa" narrows the rows already listed at once, dropping Castelo do Queijo without any
		// wait.
		type(screen, "a");
		assertEquals(Arrays.asList("Casa da Música [CMS]", "Casa da Música [CMU]"), items(list));
		// Position 1 is the second Casa da Música row, whose code ends in CMU.
		shadowOf(list).performItemClick(1);
		opensNextDepartures(screen, "METRO DO PORTO_CMU");
	}

	@Test
	public void narrowsASearchLocallyFromThreeLetters()
	{
		// With type 2 the rows show bare names, without the bracketed codes the default rows
		// carry. RouteFinderTest sends type 2 from its points-of-interest row.
		SearchSelectScreen screen = (SearchSelectScreen) Host.open(new Intent(RuntimeEnvironment.getApplication(),
				SearchSelectScreen.class).putExtra("type", 2));
		ListView list = (ListView) screen.findViewById(R.id.searchPlaceScreenListView);
		type(screen, "mus");
		Host.idleUntil(() -> list.getCount() > 0);
		assertEquals(Arrays.asList("Casa da Música", "Museu de Serralves"), items(list));
		// No answer is awaited: the letter narrows the places already fetched.
		type(screen, "e");
		assertEquals(Arrays.asList("Museu de Serralves"), items(list));
		((EditText) screen.findViewById(R.id.searchPlaceScreenStopNameEditText)).setText("mu");
		// Replacing the text with two letters empties the list at once.
		assertEquals(0, list.getCount());
		// Back at "mus", the rows do not return straight away, because the places fetched earlier
		// are no longer narrowed from. The wait below lets them come back.
		type(screen, "s");
		assertEquals(0, list.getCount());
		Host.idleUntil(() -> list.getCount() == 2);
	}

	@Test
	public void keepsTheFetchedPlacesAcrossARotation()
	{
		ActivityController<SearchSelectScreen> screen = Robolectric.buildActivity(SearchSelectScreen.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchSelectScreen.class).putExtra("type", 2)).setup();
		type(screen.get(), "mus");
		Host.idleUntil(() -> ((ListView) screen.get().findViewById(R.id.searchPlaceScreenListView)).getCount() > 0);
		// recreate() puts the search through a configuration change.
		screen.recreate();
		ListView list = (ListView) screen.get().findViewById(R.id.searchPlaceScreenListView);
		// "muse" narrows at once on the new instance, so the fetched places outlived the recreate.
		type(screen.get(), "e");
		assertEquals(Arrays.asList("Museu de Serralves"), items(list));
		// a word without the fetched one is fetched, and its places are shown once
		((EditText) screen.get().findViewById(R.id.searchPlaceScreenStopNameEditText)).setText("bolh");
		Host.idleUntil(() -> list.getCount() > 0);
		assertEquals(Arrays.asList("Mercado do Bolhão"), items(list));
	}

	@Test
	public void aRotationWhileFetchingListsEachPlaceOnce()
	{
		// The executor is paused before setup, so the request that "cas" starts on the first
		// instance is still queued at the recreate.
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		ActivityController<SearchSelectScreen> screen = Robolectric.buildActivity(SearchSelectScreen.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchSelectScreen.class).putExtra("type", 1)).setup();
		type(screen.get(), "cas");
		screen.recreate();
		// The queued request finishes only after the recreate.
		requests.runAll();
		ListView list = (ListView) screen.get().findViewById(R.id.searchPlaceScreenListView);
		Host.idleUntil(() -> list.getCount() > 0);
		type(screen.get(), "a");
		// The exact list of two rows fails if any place is listed twice.
		assertEquals(Arrays.asList("Casa da Música [CMS]", "Casa da Música [CMU]"), items(list));
	}

	@Test
	public void listsTheStopsViewedNewestFirst() throws Exception
	{
		open(SelectLocalStoredPlaceScreen.class);
		// With nothing viewed yet, the screen shows the no-results toast.
		assertEquals(appString(R.string.noResultsFoundError), ShadowToast.getTextOfLatestToast());
		// view() opens the details screen, and the places opened there are what the history screen
		// lists later.
		view(stop("STCP_ALD", "STCP_Aliados"));
		// The point of interest viewed between the two stops is not among the rows asserted below.
		view(new Place("POI_LELLO", Place.TypeOfPlace.PointOfInterest, 41.1469, -8.6149, ""));
		// The 5 ms sleep puts Batalha's view after the others in time, so it leads the
		// newest-first list.
		Thread.sleep(5);
		view(stop("STCP_BTL", "STCP_Batalha"));

		Activity history = pick(HISTORY);
		ListView list = (ListView) history.findViewById(R.id.selectLocalStoredPlaceScreenListView);
		// Rows drop the provider prefix from the name and show the code's last part in brackets,
		// so Batalha with code ending BTL reads "Batalha [BTL]".
		assertEquals(Arrays.asList("Batalha [BTL]", "Aliados [ALD]"), items(list));
		// Position 1 is Aliados, the older of the two stops.
		shadowOf(list).performItemClick(1);
		opensNextDepartures(history, "STCP_ALD");
	}

	@Test
	public void keepsTheTenPlacesViewedLast() throws Exception
	{
		PlaceController places = new PlaceController(RuntimeEnvironment.getApplication());
		// Eleven stop codes, one more than the ten places the history keeps.
		String[] codes = {"CQJ", "FMR", "BSS", "CMS", "PRP", "ALD", "BTL", "FOZ", "PST", "CAL", "COR"};
		for (String code : codes)
		{
			places.storePlaceInLocalDB(stop("STCP_" + code, "STCP_" + code));
			// Keeps each store at a different moment, so the order asserted below is fixed.
			Thread.sleep(5);
		}
		// Storing FMR again moves it to the front instead of adding a second row.
		places.storePlaceInLocalDB(stop("STCP_FMR", "STCP_FMR"));
		List<String> kept = new ArrayList<String>();
		for (Place place : places.getStoredPlaces())
		{
			kept.add(place.getName());
		}
		// Ten names: FMR first as the newest store, then the rest newest first. CQJ, the oldest,
		// is gone.
		assertEquals(Arrays.asList("STCP_FMR", "STCP_COR", "STCP_CAL", "STCP_PST", "STCP_FOZ", "STCP_BTL", "STCP_ALD",
				"STCP_PRP", "STCP_CMS", "STCP_BSS"), kept);
	}

	@Test
	public void managesTheFavouritePlaces() throws Exception
	{
		open(SelectLocalStoredFavoritePlaceScreen.class);
		// No favourites exist yet, so the no-results toast shows.
		assertEquals(appString(R.string.noResultsFoundError), ShadowToast.getTextOfLatestToast());
		FavPlaceController favourites = new FavPlaceController(RuntimeEnvironment.getApplication());
		FavoritePlace home = new FavoritePlace(stop("STCP_BTL", "STCP_Batalha"));
		// The row shows the custom name in place of the stop's name.
		home.setCustomName("Home");
		favourites.storePlaceInLocalDB(home);
		Thread.sleep(5);
		// Stored later and without a custom name, so its row shows the place's name and comes
		// first in the default order.
		favourites.storePlaceInLocalDB(new FavoritePlace(stop("STCP_ALD", "STCP_Aliados")));

		Activity screen = open(SelectLocalStoredFavoritePlaceScreen.class);
		ListView list = (ListView) screen.findViewById(R.id.selectLocalStoredPlaceScreenListView);
		assertEquals(Arrays.asList("STCP_Aliados", "Home"), favouriteNames(list));
		// The sort button orders rows by the shown name, putting "Home" before "STCP_Aliados", and
		// stores the choice in the preferences checked below.
		screen.findViewById(R.id.sortByButton).performClick();
		assertEquals(Arrays.asList("Home", "STCP_Aliados"), favouriteNames(list));
		SharedPreferences preferences = screen.getSharedPreferences("com.moveme", Context.MODE_PRIVATE);
		assertTrue(preferences.getBoolean("favsPlacesOrderByCustomName", false));

		// A new screen reached through the menu keeps the name order, read back from those
		// preferences.
		screen = pick(FAVOURITES);
		list = (ListView) screen.findViewById(R.id.selectLocalStoredPlaceScreenListView);
		assertEquals(Arrays.asList("Home", "STCP_Aliados"), favouriteNames(list));
		// Action 0 of row 0's long-press menu renames Home through a dialog holding one EditText.
		longPress(list, 0, 0);
		EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		name.setText("Work");
		confirm();
		// Sorted by name, "Work" now follows "STCP_Aliados".
		assertEquals(Arrays.asList("STCP_Aliados", "Work"), favouriteNames(list));
		// Action 1 on row 0 removes Aliados once it is confirmed.
		longPress(list, 0, 1);
		confirm();
		assertEquals(Arrays.asList("Work"), favouriteNames(list));
		shadowOf(list).performItemClick(0);
		// The row renamed Work still carries Batalha's code.
		opensNextDepartures(screen, "STCP_BTL");
	}

	@Test
	public void anUnnamedGPSPlaceShowsItsCoordinatesUntilItsStreetIsFound()
	{
		// A GPS point with an empty name. The favourites adapter gets it through the store, and
		// the plain adapter gets it directly.
		Place gps = new Place("", "", Place.TypeOfPlace.GPSCoordinates, 41.1486, -8.6112, "");
		FavPlaceController favourites = new FavPlaceController(RuntimeEnvironment.getApplication());
		favourites.storePlaceInLocalDB(new FavoritePlace(gps));
		for (ArrayAdapter<? extends Place> adapter : Arrays.asList(new FavPlaceListAdapter(RuntimeEnvironment.getApplication(),
				R.layout.placelistrow, favourites.getStoredPlaces(true)), new PlaceListAdapter(RuntimeEnvironment.getApplication(),
				R.layout.placelistrow, new ArrayList<Place>(Arrays.asList(gps)))))
		{
			// The row binds at once, without waiting on the geocoder, and the street follows.
			View row = adapter.getView(0, null, null);
			// Latitude and longitude, joined by a space, are shown while the name is empty.
			assertEquals("41.1486 -8.6112", ((TextView) row.findViewById(R.id.placeName)).getText().toString());
			// Waits until the name is set on the adapter's own item.
			Host.idleUntil(() -> !adapter.getItem(0).getName().isEmpty());
			// Rebinding the same row as convertView shows the street now held as the name.
			row = adapter.getView(0, row, null);
			assertEquals("Avenida dos Aliados, Porto", ((TextView) row.findViewById(R.id.placeName)).getText().toString());
		}
	}

	/** The main menu's button 1 and the popup's row: the screen it starts for a result. */
	private Activity pick(int row)
	{
		// Each call builds and sets up a new main menu and keeps it in menu.
		menu = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
		Host.idleUntil(() -> !menu.loadingDialog.isShowing());
		menu.findViewById(R.id.mainMenuScreenDashboardButton1).performClick();
		// The popup's content children are its rows in order, so the row index picks the screen.
		ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		rows.getChildAt(row).performClick();
		// peek leaves the request queued, so opensNextDepartures can take the same intent, with
		// its request code, from the menu.
		return Host.open(shadowOf(menu).peekNextStartedActivityForResult().intent);
	}

	/** Hands the picked place back to the main menu, which must open its next departures. */
	private void opensNextDepartures(Activity picker, String code)
	{
		// Choosing a place must finish the picker.
		assertTrue(picker.isFinishing());
		// Consumes the request that pick() peeked. receiveResult needs that intent to match the
		// result to the menu's request.
		Intent request = shadowOf(menu).getNextStartedActivityForResult().intent;
		shadowOf(menu).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Host.next gives the activity the menu starts once it has the result.
		Activity details = Host.next(menu);
		assertEquals(code, ((Place) details.getIntent().getSerializableExtra("place")).getCode());
		// The details screen is an ActivityGroup whose shown tab must be the departures one.
		assertTrue(((ActivityGroup) details).getLocalActivityManager()
				.getCurrentActivity() instanceof PlaceDetailsScreenThirdTab);
	}

	private static Activity open(Class<? extends Activity> screen)
	{
		return Host.open(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	private static void view(Place place)
	{
		// Opening the details screen with a place is how these tests put it into the recent
		// places.
		Host.open(new Intent(RuntimeEnvironment.getApplication(), PlaceDetailsScreen.class).putExtra("place", place));
	}

	static Place stop(String code, String name)
	{
		// The arguments go in swapped, because the Place constructor takes the name first and the
		// code second. Every stop shares one position and provider.
		return new Place(name, code, Place.TypeOfPlace.Stop, 41.15, -8.61, "STCP");
	}

	private static String appString(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Picks the spinner's item shown as text, as a tap would, and waits for what it loads. */
	private static void choose(SelectPlaceScreen screen, int spinner, String text)
	{
		Spinner view = (Spinner) screen.findViewById(spinner);
		// The text must be one of the spinner's items, since indexOf returns -1 for anything else.
		// The false skips the animation.
		view.setSelection(items(screen, spinner).indexOf(text), false);
		// Waits for whatever load the new selection starts.
		Host.idleUntil(() -> !screen.loadingDialog.isShowing());
	}

	private static List<String> items(Activity screen, int id)
	{
		return items((AdapterView<?>) screen.findViewById(id));
	}

	private static List<String> items(AdapterView<?> view)
	{
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++)
		{
			// Uses each item's toString, so a spinner's prompt counts as an item too.
			items.add(view.getItemAtPosition(i).toString());
		}
		return items;
	}

	private static List<String> favouriteNames(ListView list)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
		{
			// The adapter builds each row afresh with no convertView, so the text read is what a
			// row shows, custom names included.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.placeName)).getText().toString());
		}
		return names;
	}

	private static void longPress(ListView list, int position, int action)
	{
		// Calls the list's listener directly with no row view, the position doubling as the id,
		// then taps the action menu it opens.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	static void confirm()
	{
		// Presses the positive button of the latest dialog, then runs the work it posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
	}

	private static void type(SearchSelectScreen screen, String letters)
	{
		EditText text = (EditText) screen.findViewById(R.id.searchPlaceScreenStopNameEditText);
		for (char letter : letters.toCharArray())
		{
			// Appends one letter at a time, so any text listener sees each length in turn: "cas"
			// arrives as "c", "ca", "cas".
			text.append(String.valueOf(letter));
		}
	}
}
