/*
 * Runs the app's main menu and, at start, fetches start messages from the server through
 * UserController. onCreate loads the stored ticket from the default shared preferences, shows a
 * loading dialog and sends the request, passing a GetStartMessageCommand that calls
 * postgetStartMessages when the request ends. That callback saves any new ticket, shows messages
 * whose codes are not stored locally, and adds a provider prefix to METRO DO PORTO stop codes in
 * favorites and history. Dashboard buttons open quick-action popups or a GPS position picker.
 * Their results return through onActivityResult, keyed by request code, and lead to place details,
 * event details, or a radius dialog and then the near places screen.
 */
package com.evrilia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.inscription.ChangeLogDialog;
import com.inscription.WhatsNewDialog;
import com.evrilia.controller.FavPlaceController;
import com.evrilia.controller.PlaceController;
import com.evrilia.controller.UserController;
import com.evrilia.datatype.FavoritePlace;
import com.evrilia.datatype.Message;
import com.evrilia.datatype.Place;
import com.evrilia.exceptions.QRCodeSintaxeException;
import com.evrilia.localdatabase.model.MessageLocalModel;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.PostControllerRequestCommand;
import com.evrilia.manager.QRCodeManager;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.json.JSONArray;
import org.json.JSONException;

public class MainMenuScreen extends MyActivity {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog's switch.
	 */
	private static final int RADIUS_SEEKBAR_DIALOG = 2;
	private static final int HELP_DIALOG = 999;
	/**
	 * Request code for SelectGPSPositionScreen. onActivityResult tells it apart from
	 * NEXT_DEPARTURES_SELECT_POSITION (0) and the scanner's request code, so the values must stay
	 * distinct.
	 */
	private final static int NEAR_PLACES_PICK_GPS_PLACE = 1;
	/**
	 * Application context kept static so getAppContext can hand it out without an activity
	 * instance. It is set in onCreate and stays null before the first onCreate.
	 */
	private static Context context;
	private QuickAction quickActionButton1;
	private QuickAction quickActionButton2;

	/**
	 * Request code shared by all four picks of quickActionButton1, since each of them returns a
	 * place for next departures.
	 */
	private static final int NEXT_DEPARTURES_SELECT_POSITION = 0;
	/**
	 * Set to 1 by dashboard button 3 and 2 by button 4. It is kept in a field because the position
	 * result arrives later, and it is sent as "type" to NearPlacesScreen.
	 */
	private int nearPlacesFindType;

	/**
	 * Place used in temporary actions
	 */
	private Place placeTemp = null;

	/**
	 * The seek bar runs from 0 to max minus min (800), and min is added back, so radii span 200 to
	 * 1000 m.
	 */
	private static final int minRadiusSeekBar = 200;
	private static final int maxRadiusSeekBar = 1000;
	/**
	 * Radius last shown in the radius dialog, read by displayNearPlacesScreen when OK is tapped.
	 */
	private int nearPlacesRadiusTemp;

	/**
	 * -1 means no ticket. It is loaded from the "Ticket" preference in onCreate and replaced in
	 * postgetStartMessages when the server sends a real one.
	 */
	private static long ticket = -1;
	/**
	 * Output list filled by UserController.getStartMessages; only element 0 is read.
	 */
	ArrayList<String> messages;
	UserController userController;
	SharedPreferences preferences;
	ControllerRequestError userControllerRequestError;
	Command getStartMessagesCommand;
	private PackageInfo pInfo;
	ProgressDialog loadingDialog;
	/**
	 * endTime minus initTime is the time from onCreate to the end of postgetStartMessages, which
	 * is written to the log.
	 */
	private long endTime;
	private long initTime;
	/**
	 * Ticket in decimal text form, sent with the start-messages request.
	 */
	String gotTicket = "-1";

	/**
	 * Runs through GetStartMessageCommand.execute after the request ends. It dismisses the loading
	 * dialog first, and on a request error it skips all message and place processing but still
	 * shows WhatsNewDialog and logs the elapsed time.
	 */
	public void postgetStartMessages() {
		loadingDialog.dismiss();
		if (!this.userControllerRequestError.hasError()) {
			if (messages != null && messages.size() > 0) {
				// first part is the ticket, second part a JSON array of messages; an empty
				// ticket part counts as none ("-1")
				String[] parts = messages.get(0).split("§");
				// For example, "123§[...]" yields ticket "123", and "§[...]" leaves "-1".
				// String.split drops trailing empty parts, so "123§" yields a single part and no
				// messages are parsed.
				String receivedTicket = "-1";
				if (parts.length > 0 && parts[0].length() > 0)
					receivedTicket = parts[0];
				ArrayList<Message> newMessages = null;
				if (parts.length > 1) {
					// If the JSONArray constructor throws, newMessages stays null and no dialog is
					// shown. If a later element throws, the messages added before it are still
					// shown.
					try {
						JSONArray array = new JSONArray(parts[1]);
						newMessages = new ArrayList<Message>();
						// Stored messages are read once, before the loop, so the database is
						// opened only once per response.
						MessageLocalModel messageLocal = new MessageLocalModel(
								this);
						messageLocal.open();
						ArrayList<Message> storedMessages = messageLocal.fetchAll();
						messageLocal.close();
						// Keeps only messages whose code matches no stored message. Two entries
						// with the same new code in the array are both kept.
						for (int i = 0; i < array.length(); i++) {
							Message current = new Message(array.getJSONObject(i));
							boolean exist = false;
							for (Message m : storedMessages) {
								if(m.getCode() == current.getCode()){
									exist = true;
									break;
								}
							}
							if(!exist){
								newMessages.add(current);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				// Saved under the same "Ticket" key that onCreate reads, so the next launch sends
				// this ticket.
				if (!receivedTicket.equals("-1")) {
					SharedPreferences.Editor editor = this.preferences.edit();
					editor.putString("Ticket", receivedTicket);
					editor.commit();
					ticket = Long.parseLong(receivedTicket);
				}
				if (newMessages != null && newMessages.size()!=0) {
					ChangeLogDialog changelog = new ChangeLogDialog(this);
					changelog.show(newMessages);
				}
				
				// check if favorites need to be updated
				FavPlaceController favController = new FavPlaceController(getApplicationContext());
				// A stop code without "_" gets the provider and "_" prepended, so "25" becomes
				// "METRO DO PORTO_25". Codes that already contain "_" are skipped, which makes a
				// repeated run change nothing.
				ArrayList<FavoritePlace> places = favController.getStoredPlaces(true);
				// null when the local database cannot be read: nothing to update then
				if (places == null)
					places = new ArrayList<FavoritePlace>();
				for(FavoritePlace place : places){
					if (place.getType().equals(Place.TypeOfPlace.Stop) && place.getProvider().equals("METRO DO PORTO")){
						if (!place.getCode().contains("_")){
							// The old entry is removed before setCode so that the delete targets
							// the old code. Storing afterwards writes the entry under the new
							// code.
							favController.removePlaceInLocalDB(place);
							place.setCode("METRO DO PORTO" + "_" + place.getCode());
							favController.storePlaceInLocalDB(place);
						}
					}
				}
				
				// check if history need to be updated
				PlaceController placeController = new PlaceController(getApplicationContext());
				ArrayList<Place> historyPlaces = placeController.getStoredPlaces();
				if (historyPlaces == null)
					historyPlaces = new ArrayList<Place>();
				// Same code migration as for favorites, applied to the stored history places.
				for(Place place : historyPlaces){
					if (place.getType().equals(Place.TypeOfPlace.Stop) && place.getProvider().equals("METRO DO PORTO")){
						if (!place.getCode().contains("_")){
							placeController.removePlaceInLocalDB(place);
							place.setCode("METRO DO PORTO" + "_" + place.getCode());
							placeController.storePlaceInLocalDB(place);
						}
					}
				}	
				
			}
		}

		// Shown whether or not the request failed, because this follows the error check.
		WhatsNewDialog wn = new WhatsNewDialog(this);
		wn.show();
		this.endTime = System.currentTimeMillis();
		Log.i("MainMenuScreen", "Time: " + (endTime - initTime));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else so getAppContext works for code started from this screen.
		MainMenuScreen.context = getApplicationContext();
		setContentView(R.layout.mainmenuscreen);
		this.initTime = System.currentTimeMillis();
		setConfigVisibilities();

		initializeQuickActionButton();
		initializeQuickActionButtonRouteFinder();

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty stored ticket is treated as "-1" so that parseLong does not fail on "".
		String ticket = preferences.getString("Ticket", "-1");
		MainMenuScreen.ticket = Long
				.parseLong("".equals(ticket) ? "-1" : ticket, 10);

		userController = new UserController();
		userControllerRequestError = new ControllerRequestError(getApplicationContext());
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Output parameter: the controller fills it before the command calls postgetStartMessages.
		messages = new ArrayList<String>();
		gotTicket = Long.toString(MainMenuScreen.ticket, 10);
		getStartMessagesCommand = new GetStartMessageCommand(this);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		// loadingDialog is replaced by the dialog that ProgressDialog.show creates and displays.
		// That dialog is the one postgetStartMessages dismisses.
		loadingDialog = ProgressDialog.show(this, "",
				getString(R.string.loading), true);
		// Sent last, after every field the callback reads has been set.
		userController.getStartMessages(pInfo.versionName, messages,
				gotTicket, userControllerRequestError, getStartMessagesCommand, context);
	}

	/**
	 * Returns the context stored by the most recent onCreate, or null if no onCreate has run.
	 */
	public static Context getAppContext() {
		return context;
	}

	/**
	 * Returns -1 until a ticket has been loaded or received.
	 */
	public static long getAppTicket() {
		return ticket;
	}

	/**
	 * Hides dashboard button 4, which starts near places with type 2, when
	 * ProjectConfiguration.pointsOfInterest is false.
	 */
	private void setConfigVisibilities() {
		if (!ProjectConfiguration.pointsOfInterest) {
			Button button = (Button) findViewById(R.id.mainMenuScreenDashboardButton4);
			button.setVisibility(android.view.View.GONE);
		}
	}

	/**
	 * Wires the About button and builds the next-departures popup whose picks all return a place
	 * under NEXT_DEPARTURES_SELECT_POSITION.
	 */
	public void initializeQuickActionButton() {

		Button button = (Button) this
				.findViewById(R.id.mainMenuScreenDashboardButton5);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent nextScreen = new Intent(MainMenuScreen.this,
							About.class);
					MainMenuScreen.this.startActivity(nextScreen);

				} catch (Exception e) {
					Log.d("tag", e.toString());
				}
			}
		});

		ActionItem selectActionItem = new ActionItem();
		selectActionItem.setTitle(getString(R.string.select));
		selectActionItem.setIcon(getResources().getDrawable(
				R.drawable.ic_menu_set_as));

		ActionItem scanActionItem = new ActionItem();
		scanActionItem.setTitle(getString(R.string.qrCode));
		scanActionItem.setIcon(getResources().getDrawable(
				R.drawable.ic_menu_chat_dashboard));

		ActionItem findActionItem = new ActionItem();
		findActionItem.setTitle(getString(R.string.find));
		findActionItem.setIcon(getResources().getDrawable(
				R.drawable.ic_menu_search));

		ActionItem historyActionItem = new ActionItem();
		historyActionItem.setTitle(getString(R.string.history));
		historyActionItem.setIcon(getResources().getDrawable(
				R.drawable.ic_menu_today));

		ActionItem favoritesActionItem = new ActionItem();
		favoritesActionItem.setTitle(getString(R.string.favorites));
		favoritesActionItem.setIcon(getResources().getDrawable(
				R.drawable.favorites));

		ActionItem mapActionItem = new ActionItem();
		mapActionItem.setTitle(getString(R.string.map));
		mapActionItem.setIcon(getResources().getDrawable(
				R.drawable.ic_menu_mapmode));

		// The order of addActionItem sets pos: 0 favorites, 1 history, 2 find, 3 select.
		quickActionButton1 = new QuickAction(this);
		quickActionButton1.addActionItem(favoritesActionItem);
		quickActionButton1.addActionItem(historyActionItem);
		quickActionButton1.addActionItem(findActionItem);
		quickActionButton1.addActionItem(selectActionItem);
		quickActionButton1
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(int pos) {
						// Every pick returns under NEXT_DEPARTURES_SELECT_POSITION.
						if (pos == 0) {
							startActivityForResult(new Intent(
									getApplicationContext(),
									SelectLocalStoredFavoritePlaceScreen.class),
									NEXT_DEPARTURES_SELECT_POSITION);
						} else if (pos == 1) {
							startActivityForResult(new Intent(
									getApplicationContext(),
									SelectLocalStoredPlaceScreen.class),
									NEXT_DEPARTURES_SELECT_POSITION);
						} else if (pos == 2) {
							Intent find = new Intent(getApplicationContext(),
									SearchSelectScreen.class);
							Bundle b = new Bundle();
							// SearchSelectScreen receives "type" 1 in its extras.
							b.putInt("type", 1);
							find.putExtras(b);
							startActivityForResult(find,
									NEXT_DEPARTURES_SELECT_POSITION);
						} else if (pos == 3) {
							startActivityForResult(new Intent(
									getApplicationContext(),
									SelectPlaceScreen.class),
									NEXT_DEPARTURES_SELECT_POSITION);
						}
					}
				});
	}

	/**
	 * Builds the route popup. Picks 0 to 2 open screens without expecting a result, while pick 3
	 * starts a QR scan that returns to onActivityResult.
	 */
	public void initializeQuickActionButtonRouteFinder() {

		ActionItem findActionItem = new ActionItem();
		findActionItem.setTitle(getString(R.string.newString));
		findActionItem.setIcon(getResources().getDrawable(
				R.drawable.ic_menu_goto));

		ActionItem historyActionItem = new ActionItem();
		historyActionItem.setTitle(getString(R.string.history));
		historyActionItem.setIcon(getResources().getDrawable(
				R.drawable.ic_menu_today));

		ActionItem favoritesActionItem = new ActionItem();
		favoritesActionItem.setTitle(getString(R.string.favorites));
		favoritesActionItem.setIcon(getResources().getDrawable(
				R.drawable.favorites));

		ActionItem scanActionItem = new ActionItem();
		scanActionItem.setTitle(getString(R.string.qrCode));
		scanActionItem.setIcon(getResources().getDrawable(
				R.drawable.ic_menu_chat_dashboard));

		// The order sets the pos values: 0 favorites, 1 history, 2 new route search, 3 QR code scan.
		quickActionButton2 = new QuickAction(this);
		quickActionButton2.addActionItem(favoritesActionItem);
		quickActionButton2.addActionItem(historyActionItem);
		quickActionButton2.addActionItem(findActionItem);
		quickActionButton2.addActionItem(scanActionItem);
		quickActionButton2
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(int pos) {
						if (pos == 0) {
							startActivity(new Intent(getApplicationContext(),
									SelectLocalStoredFavoriteRouteRequestScreen.class));
						} else if (pos == 1) {
							startActivity(new Intent(getApplicationContext(),
									SelectLocalStoredRouteRequestScreen.class));
						} else if (pos == 2) {
							Intent find = new Intent(getApplicationContext(),
									RouteFinderScreen.class);
							Bundle b = new Bundle();
							b.putInt("type", 1);
							find.putExtras(b);
							startActivity(find);
						} else if (pos == 3) {
							// The scan result comes back under IntentIntegrator.REQUEST_CODE.
							IntentIntegrator.initiateScan(MainMenuScreen.this);
						}
					}
				});
	}

	/**
	 * Shows the popup anchored at the tapped view. The animation style is applied after show.
	 */
	public void onActionDashboardButton1(final View v) {
		quickActionButton1.show(v);
		quickActionButton1.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
	}

	public void onActionDashboardButton2(final View v) {
		quickActionButton2.show(v);
		quickActionButton2.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
	}

	/**
	 * Buttons 3 and 4 open the same position picker and differ only in nearPlacesFindType.
	 */
	public void onActionDashboardButton3(final View v) {
		nearPlacesFindType = 1;
		startActivityForResult(new Intent(getApplicationContext(),
				SelectGPSPositionScreen.class), NEAR_PLACES_PICK_GPS_PLACE);
	}

	public void onActionDashboardButton4(final View v) {
		nearPlacesFindType = 2;
		startActivityForResult(new Intent(getApplicationContext(),
				SelectGPSPositionScreen.class), NEAR_PLACES_PICK_GPS_PLACE);
	}

	/**
	 * If the QRCode is a valid stop, this method will call
	 * displayNextDeparturesScreen. If the QRCode is not a stop, or it was
	 * unable to parse the QRCode, this method will display an error message.
	 * This method will also handle events qrcode scans and places picked in
	 * other screens.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Scan branch. A null data or SCAN_RESULT throws inside the try and ends in the general
		// error toast.
		if (IntentIntegrator.REQUEST_CODE == requestCode) {
			if (resultCode == RESULT_OK) {
				try {
					String contents = data
							.getStringExtra("SCAN_RESULT");
					if (contents.contains("EventInfo")) {
						// is an event
						contents = contents.substring(contents.lastIndexOf("/")+1, contents.length());
						displayEventScreen(contents);

					} else {
						// it is a place
						Place place = QRCodeManager.parseQRCode(contents);
						if (place.getType() == Place.TypeOfPlace.Stop) {
							displayNextDeparturesScreen(place);
						} else {
							Toast.makeText(this,
									getString(R.string.qrCodeScanOnlyStopsAreAccepted), Toast.LENGTH_LONG).show();
						}
					}

				} catch (QRCodeSintaxeException e) {
					Toast.makeText(this,
							getString(R.string.qrCodeScanError), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.generalError), Toast.LENGTH_LONG).show();
				}
			}

		} else if (requestCode == NEXT_DEPARTURES_SELECT_POSITION) {
			// place picked for next departures
			if (resultCode == RESULT_OK) {
				try {
					// Picker screens return the chosen place in the extras under "place".
					Place place = (Place) data.getExtras().get("place");
					if (place != null)
						displayNextDeparturesScreen(place);
					else
						Toast.makeText(this, getString(R.string.generalError),
								Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.generalError),
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (requestCode == NEAR_PLACES_PICK_GPS_PLACE) {
			// position picked for near places
			if (resultCode == RESULT_OK) {
				try {
					// Kept in placeTemp because the radius dialog appears first, and the near
					// places screen opens only after OK is tapped.
					placeTemp = (Place) data.getExtras().get("place");
					if (placeTemp != null) {
						displayNearPlacesScreenMetersDialog();
					} else
						Toast.makeText(this, getString(R.string.generalError),
								Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.generalError),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * onCreateDialog shows this dialog itself and then returns the superclass result for the id.
	 */
	private void displayNearPlacesScreenMetersDialog() {
		showDialog(RADIUS_SEEKBAR_DIALOG);
	}

	/**
	 * Combines placeTemp, the chosen radius and the find type into the NearPlacesScreen extras. It
	 * does nothing if no place was picked.
	 */
	private void displayNearPlacesScreen() {
		if (placeTemp != null) {
			Intent nearPlaces = new Intent(getApplicationContext(),
					NearPlacesScreen.class);
			Bundle b = new Bundle();
			b.putSerializable("place", placeTemp);
			b.putInt("radius", nearPlacesRadiusTemp);
			b.putInt("type", nearPlacesFindType);
			nearPlaces.putExtras(b);
			startActivity(nearPlaces);
		}
	}

	/**
	 * The id taken from the event QR code is passed under "EventId".
	 */
	private void displayEventScreen(String code) {
		Intent events = new Intent(getApplicationContext(),
				EventDetailsScreen.class);
		Bundle b = new Bundle();
		b.putString("EventId", code);
		events.putExtras(b);
		startActivity(events);
	}

	private void displayNextDeparturesScreen(Place place) {
		Intent nextStopDepartures = new Intent(getApplicationContext(),
				PlaceDetailsScreen.class);
		Bundle b = new Bundle();
		b.putSerializable("place", place);
		// PlaceDetailsScreen receives "tabNum" 2 along with the place.
		b.putInt("tabNum", 2);
		nextStopDepartures.putExtras(b);
		startActivity(nextStopDepartures);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		try {
			Dialog dialog = null;
			switch (id) {
			case RADIUS_SEEKBAR_DIALOG:
				final Dialog radiusDialog = new Dialog(this);
				radiusDialog.setContentView(R.layout.nearstopsscreenmetersdialog);
				radiusDialog.setTitle(getString(R.string.selectRadiusDialogTitle));

				final TextView progressText = (TextView) radiusDialog
						.findViewById(R.id.nearStopsScreenMetersDialogTextView);

				final SeekBar bar = (SeekBar) radiusDialog
						.findViewById(R.id.nearStopsScreenMetersDialogSeekBar);

				final Button button = (Button) radiusDialog
						.findViewById(R.id.nearStopsScreenMetersDialogOkButton);

				// Progress 0 to 800 maps to radius 200 to 1000 m: progress 300 gives 500 m.
				bar.setMax(maxRadiusSeekBar - minRadiusSeekBar);
				progressText.setText(bar.getProgress() + minRadiusSeekBar
						+ " m");
				// Set here so that tapping OK without moving the bar uses the initial progress
				// plus 200.
				nearPlacesRadiusTemp = bar.getProgress() + minRadiusSeekBar;

				bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						nearPlacesRadiusTemp = progress + minRadiusSeekBar;
						progressText
								.setText(Integer.toString(nearPlacesRadiusTemp)
										+ " m");

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a tap while the dialog is showing dismisses it and opens near
						// places, so a second tap after dismissal does nothing.
						if (radiusDialog.isShowing()) {
							radiusDialog.dismiss();
							displayNearPlacesScreen();
						}
					}
				});

				radiusDialog.setCancelable(true);
				radiusDialog.show();
				break;
			// The help dialog is returned rather than shown, so the activity displays it and
			// reuses it on later showDialog calls.
			case HELP_DIALOG:
				dialog = new Dialog(this);
				dialog.setContentView(R.layout.helpdialogscreen);
				dialog.setTitle(getString(R.string.helpDialogTitle));

				TextView text = (TextView) dialog.findViewById(R.id.text);
				text.setText(getString(R.string.helpDialogTextMainMenuScreen));
				dialog.setCancelable(true);
				return dialog;
			}
			return super.onCreateDialog(id);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.generalError),
					Toast.LENGTH_LONG).show();
		}
		return null;
	}

	public void displayContextHelp(View v) {
		showDialog(HELP_DIALOG);
	}

	/**
	 * Callback passed to UserController. execute forwards to postgetStartMessages on the activity
	 * held by PostControllerRequestCommand.
	 */
	public class GetStartMessageCommand extends
			PostControllerRequestCommand<MainMenuScreen> {

		public GetStartMessageCommand(MainMenuScreen activity) {
			super(activity);
		}

		@Override
		public void execute() {
			activity.postgetStartMessages();
		}

	}

}
