/*
 * Fills the stored route history and favourites by driving real route-finder screens, then opens
 * the two list screens and reads their rows back. Rows are read by building adapter views, and
 * reopening a row follows the intent the list starts into a fresh route finder. A route must be
 * calculated or favourited before its list screen is opened, since each list is read from what is
 * stored at that point.
 */
package com.evrilia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The route history and the favourite routes. */
@RunWith(RobolectricTestRunner.class)
public class RouteHistoryTest
{
	@Before
	public void setUp()
	{
		// Runs RouteFinderTest's setup on a throwaway instance, so these tests start from the same
		// state it prepares.
		new RouteFinderTest().setUp();
	}

	private static RouteFinderScreen route(String start, String end)
	{
		RouteFinderScreen finder = RouteFinderTest.finder(1);
		// The start is searched before the end, and the history keeps that order: route("queijo",
		// "bessa") is listed as Castelo do Queijo then Bessa.
		RouteFinderTest.search(finder, R.id.startTripButton, RouteFinderTest.FIND, start);
		RouteFinderTest.search(finder, R.id.endTripButton, RouteFinderTest.FIND, end);
		return finder;
	}

	/** The route finder as an event opens it (a place without code or provider), from Aliados. */
	private static RouteFinderScreen toJazz()
	{
		// The event's coordinates travel as strings, and only the start is searched afterwards
		// because the event itself is the end, as the "Jazz no Parque" end place in the rows
		// shows.
		RouteFinderScreen finder = (RouteFinderScreen) Host.open(new Intent(RuntimeEnvironment.getApplication(),
				RouteFinderScreen.class).putExtra("type", 3).putExtra("eventName", "Jazz no Parque")
						.putExtra("coordinatesX", "41.1598").putExtra("coordinatesY", "-8.6598"));
		RouteFinderTest.search(finder, R.id.startTripButton, RouteFinderTest.FIND, "aliados");
		return finder;
	}

	private static String row(ListView list, int position, int... ids)
	{
		// A null convertView makes the adapter build a new row, so the texts come only from this
		// position.
		View row = list.getAdapter().getView(position, null, list);
		StringBuilder texts = new StringBuilder();
		for (int id : ids)
		{
			// Texts are joined in id order with " | " between them and nothing before the first,
			// e.g. start and end ids give "Castelo do Queijo | Bessa".
			texts.append(texts.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
		}
		return texts.toString();
	}

	/** Reopening a route: the route finder the list starts, with its points. */
	private static String reopen(Activity list, ListView rows, int position)
	{
		shadowOf(rows).performItemClick(position);
		Intent next = shadowOf(list).getNextStartedActivity();
		// The list must start the route finder with type 2, unlike the type 3 an event uses; that
		// screen is then opened and its point names are returned.
		assertEquals(2, next.getIntExtra("type", 0));
		return RouteFinderTest.names((RouteFinderScreen) Host.open(next));
	}

	private static AlertDialog favouriteButton(RouteFinderScreen finder)
	{
		finder.findViewById(R.id.favoriteButton).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void ok(AlertDialog dialog, String text)
	{
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
	}

	@Test
	public void theHistoryListsRoutesNewestFirstAndReopensThem()
	{
		RouteFinderScreen event = toJazz();
		RouteFinderTest.calculate(event);
		RouteFinderTest.calculate(route("queijo", "bessa"));
		// Calculating the event route again after another route leaves two rows, not three: the
		// repeated route is listed once, on top as the newest.
		RouteFinderTest.calculate(event);

		Activity history = Host.open(new Intent(RuntimeEnvironment.getApplication(), SelectLocalStoredRouteRequestScreen.class));
		ListView rows = history.findViewById(R.id.selectLocalStoredRouteRequestScreenListView);
		assertEquals(2, rows.getCount());
		assertEquals("Aliados | STCP | Jazz no Parque", row(rows, 0, R.id.startPlaceRoute, R.id.startProviderRoute, R.id.endPlaceRoute));
		assertEquals("Castelo do Queijo | Bessa", row(rows, 1, R.id.startPlaceRoute, R.id.endPlaceRoute));
		assertEquals("STCP_Castelo do Queijo, STCP_Bessa", reopen(history, rows, 1));
	}

	@Test
	public void favouriteRoutesAreSavedSortedRenamedAndRemoved()
	{
		RouteFinderScreen event = toJazz();
		AlertDialog add = favouriteButton(event);
		assertEquals(event.getString(R.string.addToFavorites), shadowOf(add).getTitle());
		// An empty name is accepted; the favourites list below shows that route as "STCP_Aliados -
		// Jazz no Parque".
		ok(add, "");
		// Reopening the same event route now offers removal, so the favourite was stored.
		assertEquals(event.getString(R.string.favoriteActionRemove), shadowOf(favouriteButton(toJazz())).getTitle());
		ok(favouriteButton(route("queijo", "bessa")), "Vila");

		Activity favourites = Host.open(new Intent(RuntimeEnvironment.getApplication(),
				SelectLocalStoredFavoriteRouteRequestScreen.class));
		ListView rows = favourites.findViewById(R.id.selectLocalStoredFavoriteRouteRequestScreenListView);
		assertEquals("Vila | Castelo do Queijo | Bessa", row(rows, 0, R.id.routeRequestCustomName, R.id.startPlaceRoute,
				R.id.endPlaceRoute));
		assertEquals("STCP_Aliados - Jazz no Parque | Jazz no Parque", row(rows, 1, R.id.routeRequestCustomName, R.id.endPlaceRoute));
		// Before sorting, "Vila", added last, is on top; after the sort button the event favourite
		// leads, which fits an order by name.
		favourites.findViewById(R.id.sortByButton).performClick();
		assertEquals("STCP_Aliados - Jazz no Parque", row(rows, 0, R.id.routeRequestCustomName));

		// After the sort, position 1 is the Vila route; menu item 0 renames it, and as "Avenida"
		// it moves ahead of "STCP_…".
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		ok((AlertDialog) ShadowAlertDialog.getLatestDialog(), "Avenida");
		assertEquals("Avenida | Castelo do Queijo", row(rows, 0, R.id.routeRequestCustomName, R.id.startPlaceRoute));
		// Position 1 is now the event favourite; menu item 1 removes it once the confirmation's
		// positive button is clicked.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		assertEquals(1, rows.getCount());
		assertEquals("STCP_Castelo do Queijo, STCP_Bessa", reopen(favourites, rows, 0));
	}
}
