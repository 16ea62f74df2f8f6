/*
 * Drives the app from StartActivity through the splash screen to MainMenuScreen, then checks what
 * that start does and what the menu leads to. start() is the shared entry: it resets the recorded
 * dialogs, follows each started activity with Host.next and waits until the menu's loading dialog
 * closes, so alerts() then reads only that start's message dialogs. The tests cover the ticket
 * kept in default shared preferences, the start messages shown and stored through
 * MessageLocalModel, the operator prefix given to stored metro stop codes, a line's message on
 * SelectPlaceScreen, logging in, the About page and every screen's help button.
 */
package com.evrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrilia.controller.FavPlaceController;
import com.evrilia.controller.PlaceController;
import com.evrilia.datatype.FavoritePlace;
import com.evrilia.datatype.Message;
import com.evrilia.datatype.Place;
import com.evrilia.datatype.Request;
import com.evrilia.datatype.Track;
import com.evrilia.localdatabase.DatabaseHelper;
import com.evrilia.localdatabase.model.MessageLocalModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, service messages, log in, about and help: the app started as the launcher
 * starts it, against the stubs' server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest
{
	/**
	 * Pieces of the start messages' text, checked by containment because one dialog joins the
	 * service messages: the first start shows both in its first dialog.
	 */
	private static final String WELCOME = "Welcome!", NEWS = "Tickets can now be bought";
	private static final Place.TypeOfPlace STOP = Place.TypeOfPlace.Stop;

	/**
	 * The application Robolectric builds for each test; its default preferences hold the Ticket
	 * the app writes, which the tests read back.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

	/** Launches StartActivity, follows the splash screen and waits for the start messages. */
	private static MainMenuScreen start()
	{
		// The server is set before the launch so the app's requests reach it. ShadowDialog.reset()
		// forgets dialogs from an earlier start in the same test, which alerts() would otherwise
		// still see.
		Host.server();
		ShadowDialog.reset();
		Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Idling with 0 runs what is already queued, so the launcher has started the splash before
		// Host.next reads it. The 1000 ms idle gives the splash time to start the menu before it
		// is read in turn.
		Host.idleFor(0);
		Activity splash = Host.next(launcher);
		Host.idleFor(1000);
		MainMenuScreen menu = (MainMenuScreen) Host.next(splash);
		// The menu fetches its start messages while loadingDialog shows, so returning only after
		// it closes leaves the message dialogs and the stored ticket in place for the caller.
		Host.idleUntil(() -> !menu.loadingDialog.isShowing());
		return menu;
	}

	/** The texts of the message dialogs showing now. */
	private static List<String> alerts()
	{
		List<String> texts = new ArrayList<String>();
		// getShownDialogs keeps every dialog shown since the last reset, dismissed ones too, so
		// isShowing keeps only those still open. They are listed in the order shown, which get(0)
		// and get(1) in the tests rely on.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (dialog.isShowing() && dialog instanceof AlertDialog)
			{
				texts.add(shadowOf((AlertDialog) dialog).getMessage().toString());
			}
		}
		return texts;
	}

	@Test
	public void startShowsUnseenMessagesOnceKeepsTheTicketAndTagsMetroStops()
	{
		// Seeds a favourite metro stop and a recent metro stop whose codes have no operator
		// prefix, plus a recent STCP stop whose code already has one.
		FavPlaceController favourites = new FavPlaceController(context);
		favourites.storePlaceInLocalDB(new FavoritePlace("Trindade", "Trindade", "TRD", STOP, 41.15, -8.61, "METRO DO PORTO"));
		PlaceController recent = new PlaceController(context);
		recent.storePlaceInLocalDB(new Place("Lapa", "LAP", STOP, 41.16, -8.62, "METRO DO PORTO"));
		recent.storePlaceInLocalDB(new Place("Aliados", "STCP_ALD", STOP, 41.15, -8.61, "STCP"));

		start();
		// After start() the stored ticket must equal MainMenuScreen's static app ticket written as
		// a decimal string.
		String ticket = preferences.getString("Ticket", null);
		assertEquals(Long.toString(MainMenuScreen.getAppTicket()), ticket);
		List<String> shown = alerts();
		// Two dialogs in order: first the joined service messages, then the what's-new text.
		assertEquals(2, shown.size());
		assertTrue(shown.get(0).contains(WELCOME) && shown.get(0).contains(NEWS));
		assertEquals(context.getString(R.string.whatsNewText), shown.get(1));
		// Metro codes gain the operator name and an underscore, so TRD becomes METRO DO PORTO_TRD,
		// while STCP_ALD stays as it was. The recent list is compared as a set, so its order does
		// not matter.
		assertEquals("METRO DO PORTO_TRD", favourites.getStoredPlaces(true).get(0).getCode());
		List<String> codes = new ArrayList<String>();
		for (Place place : recent.getStoredPlaces())
		{
			codes.add(place.getCode());
		}
		assertEquals(Set.of("STCP_ALD", "METRO DO PORTO_LAP"), Set.copyOf(codes));

		// the next start sends the ticket back (a new one would replace it) and shows nothing again
		start();
		assertEquals(ticket, preferences.getString("Ticket", null));
		assertEquals(List.of(), alerts());
	}

	@Test
	public void shownMessagesAreKeptAndReportedReadWithTheTicket()
	{
		start();
		// Read right after the first start, the local message table shows that both shown
		// messages, codes 1 and 2, were kept.
		MessageLocalModel kept = new MessageLocalModel(context);
		kept.open();
		Set<Integer> codes = new HashSet<Integer>();
		for (Message message : kept.fetchAll())
		{
			codes.add(message.getCode());
		}
		assertEquals(Set.of(1, 2), codes);
		kept.deleteAll();
		kept.close();

		// with nothing kept on the device, only the server's read marks for this ticket hold them back
		start();
		assertEquals(List.of(), alerts());
	}

	@Test
	public void aLinesAutoShownMessageShowsOnceAndItsWarningSignShowsItAgain()
	{
		// The server is set once here because this test opens SelectPlaceScreen directly instead
		// of through start(). Each visit resets the dialogs, so alerts() sees only that visit's
		// dialogs.
		Host.server();
		// The line's message as the dialog shows it: a title line, a newline, then the text.
		String line200 = "STCP - Diversion: Lines 200\nLine 200 diverted around the works on Avenida da Boavista.";
		SelectPlaceScreen screen = null;
		for (int visit = 0; visit < 2; visit++)
		{
			ShadowDialog.reset();
			screen = (SelectPlaceScreen) Host.open(new Intent(context, SelectPlaceScreen.class));
			pick((Spinner) screen.findViewById(R.id.selectStopScreenProviderSpinner), "STCP");
			pick((Spinner) screen.findViewById(R.id.selectStopScreenLineSpinner), "200");
			assertEquals(visit == 0 ? List.of(line200) : List.of(), alerts());
		}
		// The warning sign next to the line shows the message again on demand, even on the visit
		// where it was not shown automatically.
		screen.findViewById(R.id.warningLine).performClick();
		assertEquals(List.of(line200), alerts());
	}

	/** Picks an entry of a spinner once the server's answer has filled it, and waits for what it asks. */
	private static void pick(Spinner spinner, String entry)
	{
		// Waits until the spinner holds more than one entry, so the server's answer has filled it.
		// Under HostShadows.RealSpinner a selection is reported only after layout, so idling 100
		// ms before and after setSelection lets that report run.
		Host.idleUntil(() -> spinner.getCount() > 1);
		Host.idleFor(100);
		// Every index whose text equals the entry is selected. If none match, the spinner stays as
		// it was, and the caller's later assertions fail rather than this method.
		for (int i = 0; i < spinner.getCount(); i++)
		{
			if (spinner.getItemAtPosition(i).toString().equals(entry))
			{
				spinner.setSelection(i);
			}
		}
		Host.idleFor(100);
		// The cast expects the spinner to sit on a SelectPlaceScreen. Waiting for that screen's
		// loading dialog to close means the next pick sees a filled list and any message dialog is
		// already shown.
		Host.idleUntil(() -> !((SelectPlaceScreen) spinner.getContext()).loadingDialog.isShowing());
	}

	@Test
	public void messagesSeenWithinTheHourAreNotShownAgain()
	{
		// Both messages are kept as seen. Message 2's datetimeused is set 3,601,000 ms back, one
		// hour and one second. Message 1 keeps the use time the insert gave it, which must count
		// as within the hour: only NEWS shows again, WELCOME does not.
		MessageLocalModel kept = new MessageLocalModel(context);
		kept.open();
		kept.insert(new Message(1));
		kept.insert(new Message(2));
		kept.close();
		new DatabaseHelper(context).getWritableDatabase().execSQL("update message set datetimeused = ? where id = 2",
				new Object[] { System.currentTimeMillis() - 3601000 });

		start();
		List<String> shown = alerts();
		assertFalse(shown.get(0).contains(WELCOME));
		assertTrue(shown.get(0).contains(NEWS));
	}

	@Test
	public void anEmptyStoredTicketGetsANewOneAndAnEmptyAnsweredOneKeepsIt()
	{
		// An empty stored ticket counts as none: the start replaces it with a run of digits and
		// shows the welcome message as on a first start.
		preferences.edit().putString("Ticket", "").commit();
		MainMenuScreen menu = start();
		String ticket = preferences.getString("Ticket", "");
		assertTrue(ticket.matches("\\d+"));
		assertTrue(alerts().get(0).contains(WELCOME));

		// The first received message is replaced with the value set here and the handler for start
		// messages runs again. Both the stored ticket and MainMenuScreen's static ticket must keep
		// the value from the start.
		menu.messages.set(0, "§[]");
		menu.postgetStartMessages();
		assertEquals(ticket, preferences.getString("Ticket", ""));
		assertEquals(Long.parseLong(ticket), MainMenuScreen.getAppTicket());
	}

	@Test
	public void logInFromTheMainMenu()
	{
		MainMenuScreen menu = start();
		// RoboMenu is a Menu Robolectric builds in memory. The menu's first item must be the login
		// entry, and selecting it starts LoginScreen, which Host.next returns.
		Menu options = new RoboMenu(menu);
		menu.onCreateOptionsMenu(options);
		assertEquals(menu.getString(R.string.login), options.getItem(0).getTitle().toString());
		menu.onOptionsItemSelected(options.getItem(0));
		LoginScreen login = (LoginScreen) Host.next(menu);

		// Wrong credentials show a toast, keep the screen open and write nothing to preferences.
		logIn(login, "ana", "wrong");
		assertEquals(context.getString(R.string.wrongCredentials), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(preferences.contains("username"));

		// Accepted credentials store both username and password in the default preferences.
		logIn(login, "ana", "porto2026");
		assertEquals("ana", preferences.getString("username", null));
		assertEquals("porto2026", preferences.getString("password", null));

		// With no active network, the same credentials give the no-connection toast and the login
		// screen finishes.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		logIn(login, "ana", "porto2026");
		assertEquals(context.getString(R.string.internetConnectionNotFoundError), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}

	private static void logIn(LoginScreen login, String username, String password)
	{
		// Resetting toasts first keeps a toast from an earlier attempt from being read as this
		// attempt's.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.loginScreenUsernameEditText)).setText(username);
		((EditText) login.findViewById(R.id.loginScreenPasswordEditText)).setText(password);
		login.findViewById(R.id.loginScreenLoginButton).performClick();
		Host.idleUntil(() -> !login.loadingDialog.isShowing());
	}

	@Test
	public void aboutLoadsItsPageAndEveryHelpButtonShowsItsScreensText() throws Exception
	{
		MainMenuScreen menu = start();
		assertHelp(menu, R.string.helpDialogTextMainMenuScreen);
		// Dashboard button 5 opens About, whose WebView must load the address in
		// R.string.aboutAddress. That address's last path segment is opened as an app asset and
		// must hold at least one byte, so the page ships with the app.
		menu.findViewById(R.id.mainMenuScreenDashboardButton5).performClick();
		About about = (About) Host.next(menu);
		String page = shadowOf((WebView) about.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(context.getString(R.string.aboutAddress), page);
		try (InputStream in = context.getAssets().open(Uri.parse(page).getLastPathSegment()))
		{
			assertTrue(in.read() >= 0);
		}
		assertHelp(about, R.string.helpDialogTextAbout);

		// A metro stop with a prefixed code, passed as the place extra to the screens that need
		// one.
		Place trindade = new Place("METRO DO PORTO_Trindade", "METRO DO PORTO_TRD", STOP, 41.1522, -8.6093, "METRO DO PORTO");
		assertHelp(open(SelectPlaceScreen.class), R.string.helpDialogTextSelectPlaceScreen);
		// Type 1 and type 2 open the stop and point-of-interest variants of one screen, each with
		// its own help text; NearPlacesScreen below follows the same pattern.
		assertHelp(open(SearchSelectScreen.class, "type", 1), R.string.helpDialogTextSearchSelectScreenStop);
		assertHelp(open(SearchSelectScreen.class, "type", 2), R.string.helpDialogTextSearchSelectScreenPOI);
		assertHelp(open(SelectLocalStoredPlaceScreen.class), R.string.helpDialogTextSelectLocalStoredPlaceScreen);
		assertHelp(open(SelectLocalStoredFavoritePlaceScreen.class), R.string.helpDialogTextSelectLocalStoredFavoritePlaceScreen);
		assertHelp(open(SelectLocalStoredRouteRequestScreen.class), R.string.helpDialogTextSelectLocalStoredRouteRequestScreen);
		assertHelp(open(SelectLocalStoredFavoriteRouteRequestScreen.class),
				R.string.helpDialogTextSelectLocalStoredFavoriteRouteRequestScreen);
		assertHelp(open(SelectGPSPositionScreen.class), R.string.helpDialogTextSelectGPSPositionScreen);
		assertHelp(open(RouteFinderScreen.class, "type", 1), R.string.helpDialogTextRouteFinderScreen);
		assertHelp(open(PlaceDetailsScreen.class, "place", trindade, "tabNum", 0), R.string.helpDialogTextPlaceDetailsScreen);
		assertHelp(open(NearPlacesScreen.class, "place", trindade, "radius", 500, "type", 1),
				R.string.helpDialogTextNearStopsScreenStops);
		assertHelp(open(NearPlacesScreen.class, "place", trindade, "radius", 500, "type", 2),
				R.string.helpDialogTextNearStopsScreenPOIs);
		assertHelp(open(EventDetailsScreen.class, "EventId", "jazz-serralves"), R.string.helpDialogTextEventDetailsScreen);

		// a trip's details open from the trips found for a request built as the route finder builds it
		Calendar noon = Calendar.getInstance();
		// Tomorrow at noon, so the request's time lies ahead. Only the day and hour are changed;
		// minutes and seconds stay as now.
		noon.add(Calendar.DAY_OF_MONTH, 1);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		ArrayList<Track> tracks = new ArrayList<Track>();
		// One track from Estádio do Dragão to Trindade. The request also carries the app ticket as
		// a string, as MainMenuScreen holds it.
		tracks.add(new Track(new Place("METRO DO PORTO_Estádio do Dragão", "METRO DO PORTO_DRG", STOP, 41.1610, -8.5837,
				"METRO DO PORTO"), trindade, 0, "", "", 0, 0));
		ListTripsScreen trips = (ListTripsScreen) open(ListTripsScreen.class, "request", new Request(
				Request.Preferences.OptimiseArrivalTime, noon, null, Request.RequestType.RouteFinder, tracks, 3, 0, "Android", "",
				Long.toString(MainMenuScreen.getAppTicket())));
		assertHelp(trips, R.string.helpDialogTextListTripsScreen);
		// Trip rows come from the server, so row 0 can be clicked only once the loading dialog
		// closes; the click starts the trip details screen.
		Host.idleUntil(() -> !trips.loadingDialog.isShowing());
		shadowOf((ListView) trips.findViewById(R.id.listTripsScreenList)).performItemClick(0);
		assertHelp(Host.next(trips), R.string.helpDialogTextViewTripDetailsScreen);
	}

	/** Opens a screen with the extras (name, value pairs) its callers give it. */
	private Activity open(Class<? extends Activity> screen, Object... extras)
	{
		// extras alternate name and value, for example "place", trindade, "tabNum", 0. Integers
		// and Strings use their own putExtra overloads, so getIntExtra and getStringExtra read
		// them back. Anything else, such as a Place or Request, must be Serializable or the cast
		// throws. An odd count throws ArrayIndexOutOfBoundsException.
		Intent intent = new Intent(context, screen);
		for (int i = 0; i < extras.length; i += 2)
		{
			if (extras[i + 1] instanceof Integer)
			{
				intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
			}
			else if (extras[i + 1] instanceof String)
			{
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
			else
			{
				intent.putExtra((String) extras[i], (java.io.Serializable) extras[i + 1]);
			}
		}
		return Host.open(intent);
	}

	/**
	 * Presses the screen's help button and reads the help dialog; closed and asked for again, it is
	 * the same dialog, kept by the screen.
	 */
	private static void assertHelp(Activity screen, int text)
	{
		// The help button is found by its label anywhere in the decor view, so one helper serves
		// every layout. Each assertion message names the screen's class, so a failure tells which
		// screen broke.
		Button help = helpButton(screen.getWindow().getDecorView(), screen.getString(R.string.help));
		help.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView shown = (TextView) dialog.findViewById(R.id.text);
		assertEquals(screen.getClass().getSimpleName(), screen.getString(text), shown.getText().toString());
		dialog.dismiss();
		help.performClick();
		assertSame(screen.getClass().getSimpleName(), dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
	}

	/**
	 * Searches the view tree depth-first. A Button with the label is returned; otherwise each
	 * child of a ViewGroup is searched in order and the first match wins. The result is null when
	 * nothing matches, which makes the caller's performClick throw.
	 */
	private static Button helpButton(View view, String label)
	{
		if (view instanceof Button && ((Button) view).getText().toString().equals(label))
		{
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			Button button = helpButton(((ViewGroup) view).getChildAt(i), label);
			if (button != null)
			{
				return button;
			}
		}
		return null;
	}
}
