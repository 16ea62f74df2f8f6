/*
 * Each test starts from device(), which starts the stubs' server, grants fine location, enables
 * the GPS and network providers and leaves a GPS fix at 41.1469, -8.6110 stamped with the current
 * time. Screens are built with Robolectric. shown() drives the main looper through Host.idleUntil
 * until the title is filled or the screen is finishing, so background requests have answered
 * before asserting. link() resolves a view intent through the package manager, so the manifest's
 * intent filter is checked too.
 */
package com.evrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilia.datatype.Event;
import com.evrilia.datatype.Place;
import com.evrilia.datatype.Request;
import com.evrilia.datatype.Track;
import com.evrilia.datatype.Trip;
import com.evrilia.datatype.TripPoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * An event opened from a link, its details and image from the stubs' server, "go" and
 * "change origin"; the link rules and the closing error paths.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventDetailsScreenTest
{
	private Context app;

	@Before
	public void device()
	{
		Host.server();
		app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.1469);
		here.setLongitude(-8.6110);
		here.setTime(System.currentTimeMillis());
		// This fix is the start that 'go' is expected to use in linkShowsTheEventAndGoesThere.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Opens a link as the system would: the activity the package manager resolves it to. */
	private Activity link(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// When no manifest filter matches the link, target is null and the test fails here.
		ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(app, target.activityInfo.name);
		return Robolectric.buildActivity(EventDetailsScreen.class, intent).setup().get();
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Activity shown(Activity screen)
	{
		// Either end counts: error paths finish without filling the title, and the wait still
		// returns.
		Host.idleUntil(() -> text(screen, R.id.EventTitle).length() > 0 || screen.isFinishing());
		return screen;
	}

	@Test
	public void linkShowsTheEventAndGoesThere()
	{
		Activity screen = shown(link("http://localhost/EventInfo/event/jazz-serralves"));
		assertEquals("Jazz no Parque", text(screen, R.id.EventTitle));
		assertEquals("Open-air jazz concerts in the park of Serralves.", text(screen, R.id.EventDetails));
		// Sessions are shown one per line, so splitting on newlines counts them and checks their
		// order.
		String[] sessions = text(screen, R.id.EventSessions).split("\n");
		assertEquals(3, sessions.length);
		assertTrue(sessions[0].startsWith("03-07-2027") && sessions[1].startsWith("10-07-2027")
				&& sessions[2].startsWith("17-07-2027"));
		ImageView image = (ImageView) screen.findViewById(R.id.eventImage);
		// The image arrives after the text, so it needs its own wait; width 96 and height 64
		// identify the stubs' picture.
		Host.idleUntil(() -> picture(image) != null && picture(image).getWidth() == 96);
		assertEquals(64, picture(image).getHeight());

		screen.findViewById(R.id.goToEventButton).performClick();
		// 'go' starts a screen carrying a Request whose first track runs from the device fix to
		// the event's coordinates.
		Intent go = shadowOf(screen).getNextStartedActivity();
		Track track = ((Request) go.getSerializableExtra("request")).getRoute().get(0);
		assertEquals(41.1469, track.getIn().getCoordX(), 1e-9);
		assertEquals(-8.6110, track.getIn().getCoordY(), 1e-9);
		assertEquals(41.1598, track.getOut().getCoordX(), 1e-9);
		assertEquals(-8.6598, track.getOut().getCoordY(), 1e-9);
		// That screen is then opened for real; its first trip must end at the event within 1e-3,
		// looser than the request's exact coordinates.
		ListTripsScreen trips = (ListTripsScreen) Host.open(go);
		Host.idleUntil(() -> !trips.loadingDialog.isShowing());
		assertTrue(trips.trips.size() > 0);
		Trip first = trips.trips.get(0);
		assertEquals(41.1598, first.getEndPlace().getCoordX(), 1e-3);
		assertEquals(-8.6598, first.getEndPlace().getCoordY(), 1e-3);

		screen.findViewById(R.id.changeOriginButton).performClick();
		// 'change origin' must open the route finder holding exactly one trip point: the event
		// itself, typed Event.
		Activity finder = Host.next(screen);
		ListView points = (ListView) finder.findViewById(R.id.routeFinderScreenTripPointList);
		assertEquals(1, points.getAdapter().getCount());
		Place end = ((TripPoint) points.getAdapter().getItem(0)).getPlace();
		assertEquals("Jazz no Parque", end.getName());
		assertEquals(Place.TypeOfPlace.Event, end.getType());
		assertEquals(41.1598, end.getCoordX(), 1e-9);
	}

	private static Bitmap picture(ImageView image)
	{
		Drawable drawable = image.getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	@Test
	public void theKeyIsTheThirdSegmentOfALinkToTheWebHost()
	{
		// With more segments after 'event', only the third path segment is the key, so
		// concerto-primavera is loaded, not jazz-serralves.
		assertEquals("Concerto de Primavera",
				text(shown(link("http://localhost/EventInfo/event/concerto-primavera/jazz-serralves")), R.id.EventTitle));

		// null: opened with neither an EventId nor a link
		for (String url : new String[] { "http://localhost/EventInfo/event", "http://example.org/EventInfo/event/jazz-serralves", null })
		{
			// setClass targets the screen directly, since these links are not resolved through a
			// filter.
			Intent intent = new Intent(Intent.ACTION_VIEW, url == null ? null : Uri.parse(url)).setClass(app, EventDetailsScreen.class);
			// Reset per case, so each assertion sees only the toast that case produced.
			ShadowToast.reset();
			Activity screen = Robolectric.buildActivity(EventDetailsScreen.class, intent).setup().get();
			// Too few segments, a host other than localhost and a missing link must each close the
			// screen with the scan-error toast.
			assertTrue(url, screen.isFinishing());
			assertEquals(app.getString(R.string.qrCodeScanError), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void anUnknownEventToastsAndClosesAndStopsListeningToTheLocation()
	{
		ShadowToast.reset();
		Intent intent = new Intent(app, EventDetailsScreen.class).putExtra("EventId", "no-such-event");
		ActivityController<EventDetailsScreen> controller = Robolectric.buildActivity(EventDetailsScreen.class, intent).setup();
		Activity screen = shown(controller.get());
		assertTrue(screen.isFinishing());
		assertEquals(app.getString(R.string.noResultsFoundError), ShadowToast.getTextOfLatestToast());
		// Running the full lifecycle to destroy must leave no location listener registered.
		controller.pause().stop().destroy();
		assertEquals(List.of(), shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners());
	}

	@Test
	public void aRotationWhileTheEventLoadsTakesTheOldLoadingDialogAway()
	{
		PausedExecutorService requests = new PausedExecutorService();
		// Background tasks now queue instead of running, so the event is still loading when the
		// screen is recreated.
		ShadowPausedAsyncTask.overrideExecutor(requests);
		ActivityController<EventDetailsScreen> controller = Robolectric.buildActivity(EventDetailsScreen.class,
				new Intent(app, EventDetailsScreen.class).putExtra("EventId", "jazz-serralves")).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Recreating destroys the screen while its loading dialog shows; that dialog must not
		// outlive it.
		controller.recreate();
		assertFalse(loading.isShowing());
		// The queued request runs only now, and its result must reach the recreated screen.
		requests.runAll();
		assertEquals("Jazz no Parque", text(shown(controller.get()), R.id.EventTitle));
	}

	@Test
	public void goStartsFromAPositionFoundAfterTheScreenOpened()
	{
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With no last known fix, the origin can only come from the location simulated after
		// opening.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		Activity screen = shown(link("http://localhost/EventInfo/event/jazz-serralves"));
		Location found = new Location(LocationManager.GPS_PROVIDER);
		found.setLatitude(41.1500);
		found.setLongitude(-8.6200);
		found.setTime(System.currentTimeMillis());
		// simulateLocation delivers the fix to the listeners registered while the screen is open.
		shadowOf(locations).simulateLocation(found);
		screen.findViewById(R.id.goToEventButton).performClick();
		Intent go = shadowOf(screen).getNextStartedActivity();
		// The start must be the simulated latitude, a position found after the screen opened.
		assertEquals(41.15, ((Request) go.getSerializableExtra("request")).getRoute().get(0).getIn().getCoordX(), 1e-9);
	}

	@Test
	public void sessionsAreListedInTimeOrder() throws Exception
	{
		// Sessions are given latest first, with dates in /Date(milliseconds)/ form.
		Event event = new Event(new JSONObject("{Name:n,Details:d,Url:u,ImageUrl:i,FirstSession:f,LastSession:l,Venue:v,"
				+ "CoordX:'1',CoordY:'2',Sessions:[{SessionDate:'/Date(1800000000000)/'},{SessionDate:'/Date(1700000000000)/'}]}"));
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
		// The expected text uses the same pattern, one session per line, the earlier timestamp
		// first.
		assertEquals(format.format(new Date(1700000000000L)) + "\n" + format.format(new Date(1800000000000L)),
				event.getSessionsString());
	}
}
