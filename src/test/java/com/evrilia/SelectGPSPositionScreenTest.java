/*
 * Opens the map position screen against the stubs' server and drives its address search dialog,
 * its chooser, the OK button and device location updates. It checks where the map camera ends up
 * and which place the screen returns. The helpers wait on the map callback, the AsyncTask serial
 * queue and the main looper, so a search is checked only after its answer has been applied. One
 * test holds that queue to show the screen stays usable while a lookup is pending.
 */
package com.evrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.evrilia.datatype.Place;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Choosing a position on the map (SelectGPSPositionScreen) against the stubs' geocoder.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectGPSPositionScreenTest
{
	@Before
	public void setUp()
	{
		Host.server();
		// Granted for every test; the permission test denies it again before opening the screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Test
	public void okReturnsSearchedCentreNamedByReverseGeocoding()
	{
		SelectGPSPositionScreen screen = (SelectGPSPositionScreen) Host.open(
				new Intent(RuntimeEnvironment.getApplication(), SelectGPSPositionScreen.class));
		GoogleMap map = map(screen);
		search(screen, "Júlio Dinis");
		assertAt(map, 41.157, -8.629);
		// A found address centres the camera at zoom 17.
		assertEquals(17, map.getCameraPosition().zoom, 0);

		screen.findViewById(R.id.selectGPSPositionScreenOKButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The returned Place is named by reverse geocoding the centre, the full street "Rua de
		// Júlio Dinis, Porto" rather than the typed text, with the centre as its coordinates.
		Place place = (Place) shadowOf(screen).getResultIntent().getSerializableExtra("place");
		assertEquals("Rua de Júlio Dinis, Porto", place.getName());
		assertEquals(Place.TypeOfPlace.GPSCoordinates, place.getType());
		assertEquals(41.157, place.getCoordX(), 1e-6);
		assertEquals(-8.629, place.getCoordY(), 1e-6);
	}

	@Test
	public void searchAndOkWorkWithoutTheLocationPermission()
	{
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		SelectGPSPositionScreen screen = (SelectGPSPositionScreen) Host.open(
				new Intent(RuntimeEnvironment.getApplication(), SelectGPSPositionScreen.class));
		GoogleMap map = map(screen);
		search(screen, "Júlio Dinis");
		assertAt(map, 41.157, -8.629);
		screen.findViewById(R.id.selectGPSPositionScreenOKButton).performClick();
		Place place = (Place) shadowOf(screen).getResultIntent().getSerializableExtra("place");
		assertEquals("Rua de Júlio Dinis, Porto", place.getName());
	}

	@Test
	public void theScreenDoesNotWaitForTheAddressLookup()
	{
		SelectGPSPositionScreen screen = (SelectGPSPositionScreen) Host.open(
				new Intent(RuntimeEnvironment.getApplication(), SelectGPSPositionScreen.class));
		GoogleMap map = map(screen);
		LatLng before = map.getCameraPosition().target;
		// a slow network: the lookup waits behind a task that holds the background queue
		CountDownLatch network = new CountDownLatch(1);
		// The blocking task waits at most 5 seconds, so the queue frees itself even if countDown
		// is never reached; an interrupt fails the test.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try
			{
				network.await(5, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		});
		screen.findViewById(R.id.searchAddressButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Júlio Dinis");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		// The dialog closes and the camera stays put while the lookup is still queued behind the
		// blocker.
		assertFalse(dialog.isShowing());
		assertAt(map, before.latitude, before.longitude);
		network.countDown();
		// Releasing the latch lets the lookup run; the test waits until the camera latitude moves,
		// then checks the found point.
		Host.idleUntil(() -> map.getCameraPosition().target.latitude != before.latitude);
		assertAt(map, 41.157, -8.629);
	}

	@Test
	public void severalMatchesOfferAChooserNoneInTheAreaAToast()
	{
		SelectGPSPositionScreen screen = (SelectGPSPositionScreen) Host.open(
				new Intent(RuntimeEnvironment.getApplication(), SelectGPSPositionScreen.class));
		GoogleMap map = map(screen);
		search(screen, "rua");
		// the chooser opens its list at once: a prompt, then the streets of Porto holding "rua"
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++)
		{
			rows.add(list.getItemAtPosition(i));
		}
		assertEquals(List.of("Choose an address", "Rua de Santa Catarina, Porto", "Rua das Flores, Porto",
				"Rua de Cedofeita, Porto", "Rua de Sá da Bandeira, Porto", "Rua de Júlio Dinis, Porto",
				"Rua do Campo Alegre, Porto", "Rua de Costa Cabral, Porto", "Rua da Constituição, Porto",
				"Rua de Serralves, Porto"), rows);
		// Row 0 is the prompt, so position 2 is "Rua das Flores, Porto", and the camera moves to
		// its point.
		shadowOf(list).performItemClick(2);
		Host.idleFor(0);
		assertAt(map, 41.1432, -8.6125);

		// Rua Augusta is in Lisboa only, outside R.string.adminArea
		search(screen, "Rua Augusta");
		// A match outside the area only shows a toast, and the camera stays where the previous
		// search put it.
		assertEquals("Address not found.", ShadowToast.getTextOfLatestToast());
		assertAt(map, 41.1432, -8.6125);
	}

	@Test
	public void mapGoesToFirstDeviceLocationOrReopensAtStoredPosition()
	{
		ActivityController<SelectGPSPositionScreen> first = Robolectric.buildActivity(SelectGPSPositionScreen.class)
				.setup();
		GoogleMap map = map(first.get());
		// The first device fix moves the camera there at zoom 17; a later fix at another point
		// leaves it in place.
		locate(41.1600, -8.6440);
		assertAt(map, 41.1600, -8.6440);
		assertEquals(17, map.getCameraPosition().zoom, 0);
		locate(41.1480, -8.6110);
		assertAt(map, 41.1600, -8.6440);
		first.pause().stop().destroy();

		// A new screen opens where the first one was left and also ignores a fresh fix.
		map = map(Robolectric.buildActivity(SelectGPSPositionScreen.class).setup().get());
		assertAt(map, 41.1600, -8.6440);
		locate(41.1480, -8.6110);
		assertAt(map, 41.1600, -8.6440);
	}

	/** The map of a map screen, once it is ready. */
	static GoogleMap map(FragmentActivity screen)
	{
		// The map is held in a one-element array because the callback lambda cannot assign a local
		// variable; the looper is idled until the callback has run.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))
				.getMapAsync(ready -> map[0] = ready);
		Host.idleUntil(() -> map[0] != null);
		return map[0];
	}

	/** Types an address in the search dialog, confirms it and waits for the lookup's answer. */
	static void search(SelectGPSPositionScreen screen, String address)
	{
		screen.findViewById(R.id.searchAddressButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(address);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click's posted work; the dialog must be closed before the wait on the
		// lookup starts.
		Host.idleFor(0);
		assertFalse(dialog.isShowing());
		// the lookup runs in the background; its answer is posted once the task queue is past it
		CountDownLatch answered = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so once this countDown has
		// run, every task queued before it has finished; the last idle then applies what those
		// tasks posted to the main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
		Host.idleUntil(() -> answered.getCount() == 0);
		Host.idleFor(0);
	}

	/** The device's location changes to the point. */
	static void locate(double latitude, double longitude)
	{
		// The fix is stamped with the current time and sent through the LocationManager shadow,
		// and the looper is idled so listeners receive it.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		Host.idleFor(0);
	}

	static void assertAt(GoogleMap map, double latitude, double longitude)
	{
		LatLng target = map.getCameraPosition().target;
		// Latitude and longitude are each compared within 1e-5 degrees.
		assertEquals(latitude, target.latitude, 1e-5);
		assertEquals(longitude, target.longitude, 1e-5);
	}
}
