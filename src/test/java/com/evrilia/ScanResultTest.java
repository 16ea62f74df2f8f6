/*
 * Hands scanned text back through the activity-result path that the scanner app uses, and checks
 * which screen, if any, each text starts. The main-menu helper sends the scan request once per
 * test and keeps it in fields, so later results are delivered against that request. The route
 * finder test makes its own request, and the last test calls the JSON parser directly on valid and
 * broken place texts.
 */
package com.evrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilia.datatype.Place;
import com.evrilia.datatype.TripPoint;
import com.evrilia.exceptions.QRCodeSintaxeException;
import com.evrilia.manager.QRCodeManager;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Scanned codes as the scanner app hands them back (IntentIntegrator's request code, the text
 * in SCAN_RESULT) to the main menu and to the route finder; what a scanned text becomes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanResultTest
{
	/**
	 * Type 1 with provider STCP is the stop that opens departures; POI below, type 2 with an empty
	 * provider, is refused by the main menu.
	 */
	private static final String STOP = "{\"Name\":\"STCP_Aliados\",\"Code\":\"STCP_ALD\",\"Type\":1,"
			+ "\"CoordX\":41.1483,\"CoordY\":-8.6112,\"Provider\":\"STCP\"}";
	private static final String POI = "{\"Name\":\"Torre dos Clérigos\",\"Code\":\"POI_CLERIGOS\",\"Type\":2,"
			+ "\"CoordX\":41.1457,\"CoordY\":-8.6146,\"Provider\":\"\"}";

	private MainMenuScreen menu;
	/**
	 * Set by scanFromTheMainMenu; its intent names the pending request when results are handed
	 * back.
	 */
	private ShadowActivity.IntentForResult scan;

	/** Main menu button 2, "Scan QR code": the scanner app is asked for a code. */
	private void scanFromTheMainMenu()
	{
		Host.server();
		menu = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
		Host.idleUntil(() -> !menu.loadingDialog.isShowing());
		menu.findViewById(R.id.mainMenuScreenDashboardButton2).performClick();
		ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The dashboard button opens a popup whose fourth row (index 3) must carry the QR code
		// label before it is clicked.
		TextView row = (TextView) rows.getChildAt(3);
		assertEquals(menu.getString(R.string.qrCode), row.getText().toString());
		row.performClick();
		scan = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
		// Clearing the queue here means the next started activity that scanned reads is one the
		// scan result caused, not the scanner request.
		shadowOf(menu).clearNextStartedActivities();
	}

	private Intent scanned(String text)
	{
		// The menu and the scan request are set up lazily, on a test's first scanned text.
		if (menu == null)
		{
			scanFromTheMainMenu();
		}
		// Toasts are reset so the latest toast checked afterwards belongs to this scan.
		ShadowToast.reset();
		shadowOf(menu).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
		// Null when the result only shows a toast, which the rejection test relies on.
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void anEventLinkOrAStopOpensItsScreen()
	{
		final Activity event = Host.open(scanned("http://localhost/EventInfo/event/concerto-primavera"));
		// The event title fills in asynchronously, so the test waits until it has text.
		Host.idleUntil(() -> ((TextView) event.findViewById(R.id.EventTitle)).length() > 0);
		assertEquals("Concerto de Primavera", ((TextView) event.findViewById(R.id.EventTitle)).getText().toString());

		Intent departures = scanned(STOP);
		assertEquals(PlaceDetailsScreen.class.getName(), departures.getComponent().getClassName());
		assertEquals(2, departures.getIntExtra("tabNum", 0));
		assertEquals("STCP_ALD", ((Place) departures.getSerializableExtra("place")).getCode());
	}

	@Test
	public void anotherPlaceOrUnreadableTextOnlyToasts()
	{
		assertNull(scanned(POI));
		assertEquals(menu.getString(R.string.qrCodeScanOnlyStopsAreAccepted), ShadowToast.getTextOfLatestToast());
		assertNull(scanned("Aliados"));
		assertEquals(menu.getString(R.string.qrCodeScanError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRouteFinderScansFromItsQuickActionAndAddsThePlaceToItsPoints()
	{
		RouteFinderScreen finder = RouteFinderTest.finder(1);
		ShadowActivity.IntentForResult scan = RouteFinderTest.tap(finder, R.id.startTripButton, RouteFinderTest.SCAN);
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		shadowOf(finder).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", STOP));
		// A second, unreadable scan only shows a toast: the list still holds the one stop from the
		// first.
		shadowOf(finder).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Aliados"));
		assertEquals(finder.getString(R.string.qrCodeScanError), ShadowToast.getTextOfLatestToast());
		ListView points = (ListView) finder.findViewById(R.id.routeFinderScreenTripPointList);
		assertEquals(1, points.getAdapter().getCount());
		assertEquals("STCP_ALD", ((TripPoint) points.getAdapter().getItem(0)).getPlace().getCode());
	}

	@Test
	public void aScannedPlaceIsThePlaceJson() throws Exception
	{
		Place place = QRCodeManager.parseQRCode(POI);
		assertEquals("Torre dos Clérigos", place.getName());
		assertEquals("POI_CLERIGOS", place.getCode());
		assertEquals(Place.TypeOfPlace.PointOfInterest, place.getType());
		assertEquals(41.1457, place.getCoordX(), 1e-9);
		assertEquals(-8.6146, place.getCoordY(), 1e-9);
		// Two broken variants of POI, an unknown type 4 and the code under another key; each must
		// throw QRCodeSintaxeException.
		for (String text : new String[] { POI.replace("\"Type\":2", "\"Type\":4"), POI.replace("\"Code\"", "\"Id\"") })
		{
			try
			{
				QRCodeManager.parseQRCode(text);
				// fail throws an AssertionError, which this catch does not take, so a text that
				// parses ends the test with that text as its message.
				fail(text);
			}
			catch (QRCodeSintaxeException expected)
			{
			}
		}
	}
}
