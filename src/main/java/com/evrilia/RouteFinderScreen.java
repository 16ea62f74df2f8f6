/*
 * Lets the user build an ordered list of trip points (start, optional passing points and end),
 * choose a departure or arrival time, and start a route search from them. The list in tripPoints
 * feeds the on-screen adapter, and startPlace and endPlace mirror its first and last entries. Each
 * quick-action menu opens a picker screen with its own request code, and onActivityResult sends
 * the picked place to setFirstTripPoint, setLastTripPoint or setPassingTripPoint. After each list
 * change, checkPassingButton refreshes the favorite icon and the passing-points button. The time
 * is set through a chain of dialogs: depart/arrive choice, then date, then time.
 */
package com.evrilia;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evrilia.controller.FavoriteRouteRequestController;
import com.evrilia.controller.PlaceController;
import com.evrilia.controller.RouteRequestController;
import com.evrilia.datatype.FavoriteRouteRequest;
import com.evrilia.datatype.Place;
import com.evrilia.datatype.Place.TypeOfPlace;
import com.evrilia.datatype.Request;
import com.evrilia.datatype.Request.RequestType;
import com.evrilia.datatype.RouteRequest;
import com.evrilia.datatype.Track;
import com.evrilia.datatype.TripPoint;
import com.evrilia.exceptions.QRCodeSintaxeException;
import com.evrilia.lists.TripPointListAdapter;
import com.evrilia.manager.QRCodeManager;
import com.google.zxing.integration.android.IntentIntegrator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;
import net.londatiga.android.QuickAction.OnActionItemClickListener;

/**
 * Activity holding the trip-point list and the time settings; only the list survives a
 * configuration-driven recreation, via DataToStore.
 */
public class RouteFinderScreen extends SubActivity {

    static final int SELECT_POSITION = 0;
    private Button passingPointsButton = null;
    private Button startTripButton = null;
    private Button endTripButton = null;
    private ImageButton addToFavoritesButton = null;
    private QuickAction quickActionButtonStart;
    private QuickAction quickActionButtonEnd;
    private QuickAction quickActionButtonPassing;
    /**
     * Assigned only in onCreate and changed in place afterwards; every mutating method calls
     * notifyDataSetChanged on the adapter built from it so the list view follows.
     */
    private ArrayList<TripPoint> tripPoints = null;
    /**
     * Same object as tripPoints.get(0) once a start is chosen; null while no start is set, which
     * keeps the start picker button visible and the passing button disabled.
     */
    private TripPoint startPlace = null;
    /**
     * Same object as the last list entry once an end is chosen; setPassingTripPoint re-appends
     * this object after a new passing point, so it must match the last entry.
     */
    private TripPoint endPlace = null;
    private TripPointListAdapter adapter = null;
    /**
     * Holds the name typed in the favorites dialog only while the favorite is being stored, then
     * is reset to empty.
     */
    private String favCustomName = "";
    /**
     * Set by a tap on a list row and read later by the move, remove and waiting-time actions; it
     * is not cleared after those actions.
     */
    private TripPoint selectedTripPoint = null;
    private PlaceController placeController;
    /**
     * Row index of the last tapped point; remove and move use it as a list index, so it must still
     * match selectedTripPoint's place in tripPoints.
     */
    private int positionSelected;

    /**
     * The dialog IDs here and below are the cases of the switch in onCreateDialog, so each must be
     * distinct.
     */
    private final static int HELP_DIALOG = 999;
    /**
     * Each picker menu has its own codes; onActivityResult sends the GPS and the place code of the
     * same menu to one branch. It tests IntentIntegrator.REQUEST_CODE first, so a code equal to
     * that would be read as a scan.
     */
    private static final int PICK_NEW_SELECTED_PLACE_START_TRIP = 8;
    private static final int PICK_NEW_SELECTED_GPS_START_TRIP = 9;
    private static final int PICK_NEW_SELECTED_PLACE_END_TRIP = 10;
    private static final int PICK_NEW_SELECTED_GPS_END_TRIP = 11;
    private static final int PICK_NEW_SELECTED_PLACE_PASSING_TRIP = 12;
    private static final int PICK_NEW_SELECTED_GPS_PASSING_TRIP = 13;
    /**
     * Passed into every Request built by displayListTripScreen.
     */
    private static final int NUM_RESULTS = 3;
    private final static int TRIP_POINT_ACTION_SELECT = 6;
    /**
     * Taken once in onCreate; the date window in onDateSet, the today label in FormatDate and the
     * date stored with a new favorite all use this moment and not the current time.
     */
    private Calendar dateNow;

    /**
     * Date and time the route search uses; starts at the moment of onCreate, then the date and
     * time listeners overwrite its fields.
     */
    private Calendar startDate;
    /**
     * The pattern puts the date and a space in the first 11 characters, so FormatDate cuts at
     * index 11 to keep only "HH:mm".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK);    
    private ImageView hourButton = null;
    private TextView hourText = null;
    /**
     * True means startDate is a departure time and false an arrival time; it picks the label
     * prefix and which date slot of the Request receives startDate.
     */
    private boolean departBy = true;

    private static final int DATE_DIALOG_ID = 5;
    private static final int TIME_DIALOG_ID = 4;
    private static final int ARRIVE_OR_DEPART_DIALOG_ID = 14;
    private int datePickerAlreadyCalled = 0;
    private static final int WAITING_TIME_DIALOG=7; 

    // the callback received when the user "sets" the TimePickerDialog in the dialog

    private TimePickerDialog.OnTimeSetListener TimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            // Last step of the hour-button chain: writes hour and minute into startDate, leaving
            // its date as set by onDateSet, and redraws the label.
            public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                startDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                startDate.set(Calendar.MINUTE, minutes);
                hourText.setText(FormatDate());
            }
        };
        // the callback received when the user "sets" the Date in the dialog
        private DatePickerDialog.OnDateSetListener DateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                // On an accepted date, copies year, month and day into startDate, redraws the
                // label and opens the time dialog; the hour and minute are not changed here.
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Only the first call after the date dialog opens is acted on. Opening the
                    // dialog clears the flag; a handled call sets it to 1, so a platform that calls
                    // this listener twice for one OK has its second call skipped. The flag is set
                    // before the range check below, so a rejected date is treated the same way.
                    if( datePickerAlreadyCalled > 0){
                        datePickerAlreadyCalled = 0;
                        return;
                    }

                    datePickerAlreadyCalled = 1;
                    Calendar windowEnd = Calendar.getInstance();
                    Calendar windowStart = Calendar.getInstance();
                    // The accepted window runs from today at 00:00 (windowStart) to two days later
                    // at 23:59 (windowEnd). Both bounds take their day from dateNow, which is
                    // captured once in onCreate. The picked date keeps the current time of day, so
                    // it falls inside the window for today and the next two days, and nothing
                    // else.
                    windowEnd.set(dateNow.get(Calendar.YEAR), dateNow.get(Calendar.MONTH), dateNow.get(Calendar.DAY_OF_MONTH), 23, 59);
                    windowStart.set(dateNow.get(Calendar.YEAR), dateNow.get(Calendar.MONTH), dateNow.get(Calendar.DAY_OF_MONTH), 0, 0);
                    windowEnd.add(Calendar.DAY_OF_YEAR, 2);
                    Calendar pickedDate = Calendar.getInstance();
                    pickedDate.set(Calendar.YEAR, year);
                    pickedDate.set(Calendar.MONTH, month);
                    pickedDate.set(Calendar.DAY_OF_MONTH, day);
                    Log.i("datas", dateFormat.format(windowEnd.getTime()));
                    Log.i("datas", dateFormat.format(windowStart.getTime()));
                    Log.i("datas", dateFormat.format(pickedDate.getTime()));
                    // A date outside the window returns with startDate, the label and departBy
                    // display left as they were, and the time dialog is not opened.
                    if (windowEnd.compareTo(pickedDate) < 0 || windowStart.compareTo(pickedDate) > 0)
                        return; 
                    else{
                        startDate.set(Calendar.YEAR, year);
                        startDate.set(Calendar.MONTH, month);
                        startDate.set(Calendar.DAY_OF_MONTH, day);
                        hourText.setText(FormatDate());
                        // Chains to the time picker, which opens on the current hour and minute of
                        // startDate.
                        showDialog(TIME_DIALOG_ID);
                    }
                }
            };

            /**
             * Builds the label shown next to the hour button: a prefix from departBy, then either
             * the time plus the today or tomorrow string, or the full date and time.
             */
            public String FormatDate()
            {
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DAY_OF_YEAR, 1);

                Resources res = getResources();
                String prefix;
                // The prefix comes from departBy only when this runs; a departBy change made in
                // the choice dialog shows on the label after a date is accepted or a time is set.
                if(departBy)
                    prefix = res.getString(R.string.after);
                else
                    prefix = res.getString(R.string.before);

                /* Today: show only the time. */
                if(dateNow.getTime().getYear() == startDate.getTime().getYear()
                        && dateNow.getTime().getMonth() == startDate.getTime().getMonth()
                        && dateNow.getTime().getDay() == startDate.getTime().getDay()){
                    String label = dateFormat.format(startDate.getTime());
                    // For a startDate formatted as "dd/MM/yyyy 14:30", subSequence(11, length)
                    // yields "14:30", so the label reads prefix, "14:30", and the today string.
                    return prefix + " " + label.subSequence(11, label.length()) + " " + getResources().getString(R.string.today);
                }

                /* Tomorrow: show only the time. */
                if(tomorrow.getTime().getYear() == startDate.getTime().getYear()
                        && tomorrow.getTime().getMonth() == startDate.getTime().getMonth()
                        && tomorrow.getTime().getDay() == startDate.getTime().getDay()){
                    String label = dateFormat.format(startDate.getTime());
                    return prefix + " " + label.subSequence(11, label.length()) + " " + getResources().getString(R.string.tomorrow);
                }

                // Neither check matched, so the full "dd/MM/yyyy HH:mm" text follows the prefix.
                return prefix + " " + dateFormat.format(startDate.getTime());	
            }


            /**
             * Seeds tripPoints from the retained data or from the launching intent, sets start and
             * end from the list ends, builds the menus and adapter, and wires every button;
             * startDate and dateNow are set later, before the first FormatDate call.
             */
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.routefinderscreen);
                this.placeController = new PlaceController(getApplicationContext());
                // Non-null only when the activity is recreated and
                // onRetainNonConfigurationInstance returned a DataToStore; in that case the intent
                // extras are not read and the existing list is reused.
                DataToStore previousData = (DataToStore) this.getLastNonConfigurationInstance();

                startTripButton = (Button) this.findViewById(R.id.startTripButton);
                endTripButton = (Button) this.findViewById(R.id.endTripButton);
                addToFavoritesButton = (ImageButton) this.findViewById(R.id.favoriteButton);
                passingPointsButton = (Button) this.findViewById(R.id.passingPointsButton);
                passingPointsButton.setEnabled(false);


                if(previousData == null){
                    // The "type" extra selects how the list starts: 2 takes the points of a
                    // serialized RouteRequest, 1 starts empty, 3 and 4 start with one point built
                    // from extras.
                    Bundle e = this.getIntent().getExtras();
                    int type = e.getInt("type");

                    switch(type){
                        
                        // The list comes straight from the RouteRequest's getTripPoints, so a
                        // saved request reopens with its start, passing points and end.
                        case 2:
                            this.tripPoints = ((RouteRequest)e.getSerializable("routeRequest")).getTripPoints();
                            break;
                        
                        case 1:
                            this.tripPoints = new ArrayList<TripPoint>();
                            break;
                            
                        case 3:
                            this.tripPoints = new ArrayList<TripPoint>();
                            // The coordinates arrive as strings; parseDouble throws if either
                            // extra is missing or not a decimal number, and nothing here catches
                            // it.
                            String EventCoordinatesX = e.getString("coordinatesX");
                            String EventCoordinatesY = e.getString("coordinatesY");
                            Place p1 = new Place(e.getString("eventName"));
                            p1.setCoordX(Double.parseDouble(EventCoordinatesX));
                            p1.setCoordY(Double.parseDouble(EventCoordinatesY));
                            p1.setType(TypeOfPlace.Event);
                            TripPoint tp = new TripPoint(p1, 0);
                            tripPoints.add(tp);
                            break;
                            
                        case 4:
                            // Fills ProjectConfiguration from resources only while webhost is
                            // null, so values set earlier are kept; webhost is assigned last. This
                            // must happen before initializeQuickActionButton, which reads
                            // pointsOfInterest.
                            if(ProjectConfiguration.webhost == null){
                                Context context = getApplicationContext();
                                ProjectConfiguration.serverURL = context.getString(R.string.server);
                                ProjectConfiguration.multiProvider =  context.getResources().getBoolean(R.bool.multiprovider);
                                ProjectConfiguration.pointsOfInterest =  context.getResources().getBoolean(R.bool.pointsofinterest);
                                ProjectConfiguration.aboutAddress =  context.getResources().getString(R.string.aboutAddress);
                                ProjectConfiguration.adminArea =  context.getResources().getString(R.string.adminArea);
                                ProjectConfiguration.webhost = context.getResources().getString(R.string.webhost);
                            }
                            // One GPS-type point with break time 0; being a single point, it
                            // becomes the end further down and the start button stays visible.
                            tripPoints = new ArrayList<TripPoint>();
                            Place poi = new Place(e.getString("Name"));
                            // Latitude goes to coordX and longitude to coordY, and a missing value
                            // becomes 0.0.
                            poi.setCoordX(e.getDouble("Latitude", 0.0));
                            poi.setCoordY(e.getDouble("Longitude", 0.0));
                            poi.setType(TypeOfPlace.GPSCoordinates);
                            TripPoint tPoi = new TripPoint(poi, 0);
                            tripPoints.add(tPoi);
                            break;
                      
                    }
                    
                }else
                    this.tripPoints = previousData.tripPoints;

                // With two or more points, the first is the start and the last is the end, and
                // both picker buttons are hidden. A single point is treated as the end only, so the start
                // button stays visible.
                if(this.tripPoints.size() > 1){
                    this.startPlace = this.tripPoints.get(0);
                    this.endPlace = this.tripPoints.get(this.tripPoints.size()-1);
                    passingPointsButton.setEnabled(true);
                    startTripButton.setVisibility(View.GONE);
                    endTripButton.setVisibility(View.GONE);
                }
                else if(this.tripPoints.size() > 0){
                    this.endPlace = this.tripPoints.get(this.tripPoints.size()-1);
                    endTripButton.setVisibility(View.GONE);
                }

                // The favorite icon shows whether this exact point list is already stored, checked
                // before any user change.
                FavoriteRouteRequestController frrc = new FavoriteRouteRequestController(this.getApplicationContext());
                FavoriteRouteRequest favRequest = frrc.getRouteRequestInLocalDB(this.tripPoints);
                if(favRequest != null)
                    this.addToFavoritesButton.setImageResource(R.drawable.ic_action_favorited);
                else
                    this.addToFavoritesButton.setImageResource(R.drawable.ic_action_favorite);

                // Must run after the configuration block above, since the POI menu item is added
                // only when pointsOfInterest is true.
                this.initializeQuickActionButton();
                final ListView tripPointsList = (ListView) this.findViewById(R.id.routeFinderScreenTripPointList);

                // The adapter is built once; later changes go through the same tripPoints field
                // and notifyDataSetChanged.
                adapter = new TripPointListAdapter(this, R.layout.trippointlistrow, this.tripPoints);
                tripPointsList.setAdapter(adapter);
                addToFavoritesButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Below two points there is no route to save, so only a toast is shown.
                        if(tripPoints.size() >= 2)
                        {
                            FavoriteRouteRequestController frrc = new FavoriteRouteRequestController(RouteFinderScreen.this.getApplicationContext());
                            final FavoriteRouteRequest frr = frrc.getRouteRequestInLocalDB(tripPoints);
                            Builder builder;

                            // A stored match turns the button into a remove action with a yes/no
                            // confirmation; otherwise it asks for a name and stores a new
                            // favorite.
                            if(frr != null){
                                builder = new AlertDialog.Builder(RouteFinderScreen.this);	
                                builder.setTitle(RouteFinderScreen.this.getResources().getString(R.string.favoriteActionRemove));
                                builder.setMessage(RouteFinderScreen.this.getResources().getString(R.string.favoriteActionRemoveConfirmation));
                                builder.setPositiveButton(RouteFinderScreen.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        FavoriteRouteRequestController frrc = new FavoriteRouteRequestController(RouteFinderScreen.this.getApplicationContext());
                                        frrc.removeRouteRequestInLocalDB(frr);
                                        RouteFinderScreen.this.addToFavoritesButton.setImageResource(R.drawable.ic_action_favorite);
                                    }
                                });
                                builder.setNegativeButton(RouteFinderScreen.this.getResources().getString(R.string.no) , new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        dialog.cancel();

                                    }
                                });	
                            }else{
                                final EditText input;
                                builder = new AlertDialog.Builder(RouteFinderScreen.this);	
                                builder.setTitle(RouteFinderScreen.this.getResources().getString(R.string.addToFavorites));
                                builder.setMessage(RouteFinderScreen.this.getResources().getString(R.string.chooseFavoriteName));
                                input = new EditText(RouteFinderScreen.this);
                                // The hint shows the default name only; an empty field is replaced
                                // by the same "first - last" form when stored.
                                input.setHint(startPlace.getPlace().getName() + " - " + endPlace.getPlace().getName());
                                builder.setView(input);
                                builder.setPositiveButton(RouteFinderScreen.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {


                                    public void onClick(DialogInterface dialog, int which) {
                                        FavoriteRouteRequestController frrc = new FavoriteRouteRequestController(RouteFinderScreen.this.getApplicationContext());
                                        favCustomName = input.getText().toString();

                                        // The favorite records dateNow, the moment the screen
                                        // opened, and the current point list.
                                        FavoriteRouteRequest favRequest = new FavoriteRouteRequest(dateNow,
                                                tripPoints, favCustomName);

                                        // Example: an empty name with points A, B, C stores the
                                        // name "A - C", taken from the first and last list
                                        // entries.
                                        if(favCustomName.equals(""))
                                            favRequest.setCustomName(tripPoints.get(0).getPlace().getName() + " - " + tripPoints.get(tripPoints.size()-1).getPlace().getName());
                                        frrc.storeRouteRequestInLocalDB(favRequest);

                                        favCustomName = "";
                                        addToFavoritesButton.setImageResource(R.drawable.ic_action_favorited);
                                    }
                                });
                            }

                            builder.show();
                        }
                        else
                        {
                            Toast.makeText(RouteFinderScreen.this, RouteFinderScreen.this.getString(R.string.twoPlacesNeeded), Toast.LENGTH_LONG).show();
                        }

                    }
                });
                hourButton = (ImageView) findViewById(R.id.buttonHour);
                hourText = (TextView) this.findViewById(R.id.hourText);
                Button calculateTrip = (Button) this.findViewById(R.id.routeFinderScreenCalculateTripButton);

                // Both calendars are set here, after the dialogs and favorite handlers are created
                // but before FormatDate reads them on the next lines.
                startDate = Calendar.getInstance();
                dateNow = Calendar.getInstance();

                // Shows the initial label; since startDate and dateNow were taken together, it
                // reads as a time for today.
                hourText.setText(this.FormatDate());

                calculateTrip.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        displayListTripScreen();
                    }
                });
                passingPointsButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        quickActionButtonPassing.show(passingPointsButton);
                        quickActionButtonPassing.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
                    }
                });
                startTripButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        quickActionButtonStart.show(startTripButton);
                        quickActionButtonStart.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
                    }
                });
                endTripButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        quickActionButtonEnd.show(endTripButton);
                        quickActionButtonEnd.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
                    }

                });
                // Starts the chain: depart/arrive choice, then date dialog, then time dialog, each
                // opened from the previous one's confirmation.
                hourButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showDialog(ARRIVE_OR_DEPART_DIALOG_ID);
                    }

                });

                tripPointsList.setClickable(true);
                tripPointsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Find out what position is selected
                        Object i = tripPointsList.getItemAtPosition(position);
                        // The position is stored even for rows whose action dialog is not shown.
                        positionSelected = position;
                        if(i instanceof TripPoint)
                        {
                            selectedTripPoint = (TripPoint) i;
                            // Event points get no action dialog, so they cannot be moved, removed
                            // or given a waiting time from the list.
                            if(!selectedTripPoint.getPlace().getType().equals(TypeOfPlace.Event))
                                showDialog(TRIP_POINT_ACTION_SELECT);
                        }
                    }	
                });



            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                setContentView(R.layout.routefinderscreen);
            }

            /**
             * Carries only the point list across recreation; the new instance resets startDate,
             * departBy and the selection in its own onCreate.
             */
            public class DataToStore{
                public ArrayList<TripPoint> tripPoints;
            }

            /**
             * Hands the current list to the next instance, where onCreate reads it back with
             * getLastNonConfigurationInstance.
             */
            @Override
            public Object onRetainNonConfigurationInstance() {

                DataToStore dataToStore = new DataToStore();
                dataToStore.tripPoints = this.tripPoints;

                return dataToStore;
            }

            /**
             * Builds the start, end and passing menus from the same ActionItem objects in the same
             * order, so one index mapping serves all three listeners.
             */
            public void initializeQuickActionButton()
            {

                /* Start Trip Point Quick Action Button. */
                ActionItem selectActionItem = new ActionItem();
                selectActionItem.setTitle(getString(R.string.select));
                selectActionItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_goto));
                ActionItem qrcodeItem = new ActionItem();
                qrcodeItem.setTitle(getString(R.string.qrCode));
                qrcodeItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_chat_dashboard));
                ActionItem searchItem = new ActionItem();
                searchItem.setTitle(getString(R.string.find));
                searchItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_search));
                ActionItem gpsItem = new ActionItem();
                gpsItem.setTitle(getString(R.string.findGPSPosition));
                gpsItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_compass));
                ActionItem poiItem = new ActionItem();
                poiItem.setTitle(getString(R.string.selectPOI));
                poiItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_myplaces));
                ActionItem historicItem = new ActionItem();
                historicItem.setTitle(getString(R.string.history));
                historicItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_today));

                // Order of addActionItem calls fixes each item's index: favorites 0, history 1,
                // search 2, GPS 3, optional POI 4, select 5, QR code 6.
                quickActionButtonStart = new QuickAction(this);
                ActionItem addItem = new ActionItem();
                addItem.setTitle(getString(R.string.favorites));
               
                addItem.setIcon(getResources().getDrawable(R.drawable.favorites));
                quickActionButtonStart.addActionItem(addItem);
                quickActionButtonStart.addActionItem(historicItem);		
                quickActionButtonStart.addActionItem(searchItem);
                quickActionButtonStart.addActionItem(gpsItem);		
                if(ProjectConfiguration.pointsOfInterest)
                    quickActionButtonStart.addActionItem(poiItem);
                quickActionButtonStart.addActionItem(selectActionItem);
                quickActionButtonStart.addActionItem(qrcodeItem);


                /* End Trip Point Quick Action Button. */
                quickActionButtonEnd = new QuickAction(this);
                // Reuses the item objects created for the start menu instead of building new ones.
                quickActionButtonEnd.addActionItem(addItem);
                quickActionButtonEnd.addActionItem(historicItem);		
                quickActionButtonEnd.addActionItem(searchItem);
                quickActionButtonEnd.addActionItem(gpsItem);		
                if(ProjectConfiguration.pointsOfInterest)
                    quickActionButtonEnd.addActionItem(poiItem);
                quickActionButtonEnd.addActionItem(selectActionItem);
                quickActionButtonEnd.addActionItem(qrcodeItem);



                /* Passing Trip Point Quick Action Button. */
                quickActionButtonPassing = new QuickAction(this);
                quickActionButtonPassing.addActionItem(addItem);
                quickActionButtonPassing.addActionItem(historicItem);		
                quickActionButtonPassing.addActionItem(searchItem);
                quickActionButtonPassing.addActionItem(gpsItem);		
                if(ProjectConfiguration.pointsOfInterest)
                    quickActionButtonPassing.addActionItem(poiItem);
                quickActionButtonPassing.addActionItem(selectActionItem);
                quickActionButtonPassing.addActionItem(qrcodeItem);


                quickActionButtonStart.setOnActionItemClickListener(new OnActionItemClickListener() {					
                    public void onItemClick(int pos) {	
                        
                        // The item indexes follow the order of addActionItem calls: favorites 0,
                        // history 1, search 2, GPS 3, POI 4 (only when enabled), select 5, QR code 6.
                        // Without POI, select and QR code sit one index lower, so they are moved up
                        // to reach their branches.
                        if(!ProjectConfiguration.pointsOfInterest && pos >= 4)
                            pos++;

                        if (pos == 0) {
                            displaySelectLocalSoredFavoritePlaceScreen(PICK_NEW_SELECTED_PLACE_START_TRIP);
                        }else if (pos == 1) { 
                            displaySelectLocalSoredPlaceScreen(PICK_NEW_SELECTED_PLACE_START_TRIP);
                        }else if (pos == 2) { 
                            displaySearchPlaceScreen(PICK_NEW_SELECTED_PLACE_START_TRIP);
                        }else if (pos == 3) { 
                            displaySearchGPSScreen(PICK_NEW_SELECTED_GPS_START_TRIP);
                        }else if (pos == 4) {
                            displaySearchPOIScreen(PICK_NEW_SELECTED_PLACE_START_TRIP);
                        }else if (pos == 5) {
                            displaySelectPlaceScreen(PICK_NEW_SELECTED_PLACE_START_TRIP);
                        }else if (pos == 6) {
                            // The scan returns under IntentIntegrator's own request code, so its
                            // result is appended to the list end by addPlaceToTripPointList,
                            // whichever menu started it.
                            IntentIntegrator.initiateScan(RouteFinderScreen.this);
                        }

                    }
                });

                // Same index shift and mapping as the start menu, with branches tested in another
                // order; results come back under the end-trip codes.
                quickActionButtonEnd.setOnActionItemClickListener(new OnActionItemClickListener() {					
                    public void onItemClick(int pos) {	
                        
                        if(!ProjectConfiguration.pointsOfInterest && pos >= 4)
                            pos++;
                        
                        if (pos == 0) {
                            displaySelectLocalSoredFavoritePlaceScreen(PICK_NEW_SELECTED_PLACE_END_TRIP);
                        }else if (pos == 1) { 
                            displaySelectLocalSoredPlaceScreen(PICK_NEW_SELECTED_PLACE_END_TRIP);
                        } else if (pos == 5) {
                            displaySelectPlaceScreen(PICK_NEW_SELECTED_PLACE_END_TRIP);
                        }else if (pos == 6) {
                            IntentIntegrator.initiateScan(RouteFinderScreen.this);
                        }else if (pos == 2) { 
                            displaySearchPlaceScreen(PICK_NEW_SELECTED_PLACE_END_TRIP);
                        }else if (pos == 3) { 
                            displaySearchGPSScreen(PICK_NEW_SELECTED_GPS_END_TRIP);
                        }else if (pos == 4) { 
                            displaySearchPOIScreen(PICK_NEW_SELECTED_PLACE_END_TRIP);
                        }

                    }
                });

                // Same mapping again; the picked place is later placed just before the end point
                // by setPassingTripPoint.
                quickActionButtonPassing.setOnActionItemClickListener(new OnActionItemClickListener() {					
                    public void onItemClick(int pos) {	
                        
                        if(!ProjectConfiguration.pointsOfInterest && pos >= 4)
                            pos++;
                        
                        if (pos == 0) {
                            displaySelectLocalSoredFavoritePlaceScreen(PICK_NEW_SELECTED_PLACE_PASSING_TRIP);
                        }else if (pos == 1) { 
                            displaySelectLocalSoredPlaceScreen(PICK_NEW_SELECTED_PLACE_PASSING_TRIP);
                        } else if (pos == 5) {
                            displaySelectPlaceScreen(PICK_NEW_SELECTED_PLACE_PASSING_TRIP);
                        }else if (pos == 6) {
                            IntentIntegrator.initiateScan(RouteFinderScreen.this);
                        }else if (pos == 2) { 
                            displaySearchPlaceScreen(PICK_NEW_SELECTED_PLACE_PASSING_TRIP);
                        }else if (pos == 3) { 
                            displaySearchGPSScreen(PICK_NEW_SELECTED_GPS_PASSING_TRIP);
                        }else if (pos == 4) { 
                            displaySearchPOIScreen(PICK_NEW_SELECTED_PLACE_PASSING_TRIP);
                        }

                    }
                });

            }

            /**
             * Needs at least two points; stores the request locally, turns each pair of
             * neighbouring points into a Track, and opens ListTripsScreen with a Request carrying
             * the tracks.
             */
            public void displayListTripScreen(){

                if (tripPoints.size() >= 2)
                {
                    // p1 is the origin of the current leg; it advances to each leg's destination,
                    // so n points give n-1 tracks, e.g. A, B, C give A to B and B to C.
                    TripPoint p1 = tripPoints.get(0);

                    ArrayList<Track> tracks=new ArrayList<Track>();

                    /* RouteRequest is used only to store. */
                    RouteRequest rr = new RouteRequest(this.startDate, this.tripPoints);
                    // The route request is stored with startDate and the list before any track is
                    // built, whether or not the search then succeeds.
                    RouteRequestController rc = new RouteRequestController(this.getApplicationContext());
                    rc.storeRouteRequestInLocalDB(rr);

                    for (int i=1; i < tripPoints.size(); i++){

                        TripPoint p2;
                        // Event destinations are sent as a GPSCoordinates copy with the same name
                        // and coordinates; the copy has break time 0, which then becomes the break
                        // time of the next leg's origin. The first point is never converted.
                        if(tripPoints.get(i).getPlace().getType().equals(TypeOfPlace.Event)){
                            Place p3 = new Place(tripPoints.get(i).getPlace().getName());
                            p3.setCoordX(tripPoints.get(i).getPlace().getCoordX());
                            p3.setCoordY(tripPoints.get(i).getPlace().getCoordY());
                            p3.setType(TypeOfPlace.GPSCoordinates);
                            p2 = new TripPoint(p3, 0);
                        }
                        else
                            p2 = tripPoints.get(i);

                        

                        // Each track takes its break time from the leg's origin; the last point's
                        // break time is never used.
                        Track trackTmp=new Track(p1.getPlace(),p2.getPlace(),p1.getBreakTime(),"","",0,0);
                        tracks.add(trackTmp);
                        p1 = p2;
                    }		

                    Intent intent = new Intent(this, ListTripsScreen.class);
                    Bundle bundle = new Bundle();
                    // departBy puts startDate in the first date slot of the Request and leaves the
                    // second null; arrive-by does the reverse. The preference is
                    // OptimiseArrivalTime in both cases.
                    if(departBy)
                        bundle.putSerializable("request", new Request(Request.Preferences.OptimiseArrivalTime,this.startDate,null,RequestType.RouteFinder,tracks,NUM_RESULTS,0,"Android","",Long.toString(MainMenuScreen.getAppTicket())));
                    else
                        bundle.putSerializable("request", new Request(Request.Preferences.OptimiseArrivalTime,null,this.startDate,RequestType.RouteFinder,tracks,NUM_RESULTS,0,"Android","",Long.toString(MainMenuScreen.getAppTicket())));
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(this, this.getString(R.string.atLeastTwoTripPointsError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent result){

                // A null result, e.g. when a picker closes without returning data, is ignored.
                if(result != null){
                    /* Result of a QR code scan. */
                    if(IntentIntegrator.REQUEST_CODE == requestCode){
                        // Only a successful scan is used; any other result code for a scan does
                        // nothing.
                        if(resultCode == RESULT_OK){
                            String resultCommand = result.getStringExtra("SCAN_RESULT");
                            try {
                                // A syntax error in the scanned text shows the QR error toast; any
                                // other exception, including from adding the place, shows the
                                // general error toast.
                                Place p = QRCodeManager.parseQRCode(resultCommand);
                                addPlaceToTripPointList(p);

                            } catch (QRCodeSintaxeException e) {
                                Toast.makeText(this, getString(R.string.qrCodeScanError), Toast.LENGTH_LONG).show();
                            }catch(Exception e){
                                Toast.makeText(this, getString(R.string.generalError), Toast.LENGTH_LONG).show();
                            }

                        }
                    }else{
                        // All picker screens return the chosen place under the "place" extra; the
                        // request code says which end of the list it belongs to.
                        Place p = (Place) result.getExtras().get("place");
                        switch(requestCode){
                            // After a start is set, the start picker button is hidden; the GPS and
                            // place codes take the same path.
                            case PICK_NEW_SELECTED_GPS_START_TRIP :
                            case PICK_NEW_SELECTED_PLACE_START_TRIP :
                                this.setFirstTripPoint(p);
                                this.startTripButton.setVisibility(View.GONE);
                                break;

                            case PICK_NEW_SELECTED_GPS_END_TRIP :
                            case PICK_NEW_SELECTED_PLACE_END_TRIP :
                                this.setLastTripPoint(p);
                                this.endTripButton.setVisibility(View.GONE);
                                break;


                            case PICK_NEW_SELECTED_GPS_PASSING_TRIP :
                            case PICK_NEW_SELECTED_PLACE_PASSING_TRIP :
                                // The passing point is added only when both start and end exist,
                                // and the buttons are not changed.
                                this.setPassingTripPoint(p);
                                break;
                        }
                    }
                }
            }


            /**
             * Appends the point with break time 0 without updating startPlace, endPlace or the
             * picker buttons; Stop places are also saved locally.
             */
            private void addPlaceToTripPointList(Place place) {
                if(place.getType() == TypeOfPlace.Stop)
                    this.placeController.storePlaceInLocalDB(place);
                this.tripPoints.add(new TripPoint(place, 0));
                this.adapter.notifyDataSetChanged();
            }
            
            /**
             * Builds the dialog for each ID; the flow dialogs chain by calling showDialog from
             * their confirm handlers.
             */
            @Override
            protected Dialog onCreateDialog(int id) {

                switch(id){

                case TIME_DIALOG_ID:
                    // The last argument true shows a 24-hour picker, matching the HH:mm label.
                    new TimePickerDialog(this,
                            TimeSetListener,
                            startDate.get(Calendar.HOUR_OF_DAY),
                            startDate.get(Calendar.MINUTE),
                            true).show();
                    break;
                case DATE_DIALOG_ID:
                    // Cleared each time the date dialog opens, so the first onDateSet after
                    // opening is always handled.
                    datePickerAlreadyCalled = 0;
                    new DatePickerDialog(this,
                            DateSetListener,
                            startDate.get(Calendar.YEAR),
                            startDate.get(Calendar.MONTH),
                            startDate.get(Calendar.DAY_OF_MONTH)).show();
                    break;
                case TRIP_POINT_ACTION_SELECT:
                    // The item index picks the action: 0 move up, 1 move down, 2 remove, 3 waiting
                    // time; all act on selectedTripPoint at positionSelected.
                    CharSequence[] items = {getString(R.string.moveUp),getString(R.string.moveDown),getString(R.string.remove),getString(R.string.setWaitingTime)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Choose an action");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if(item == 0){
                                moveTripPointUp();
                            }
                            else if (item == 1){
                                moveTripPointDown();
                            }
                            else if (item == 2){
                                removeTripPoint();
                            }
                            else if (item == 3){
                                setWaitingTime();
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                case WAITING_TIME_DIALOG:{
                    final Dialog waitingTimeDialog = new Dialog(this);
                    waitingTimeDialog.setContentView(R.layout.routefinderscreenwaitingtimedialog);
                    waitingTimeDialog.setTitle(this.getString(R.string.setWaitingTime));
                    final EditText text= (EditText) waitingTimeDialog.findViewById(R.id.routeFinderScreenWaitingTimeDialogEditText);
                    // Prefilled with the selected point's current break time, read when the dialog
                    // is built.
                    text.setText(Integer.toString(this.selectedTripPoint.getBreakTime()));
                    Button okButton= (Button) waitingTimeDialog.findViewById(R.id.routeFinderScreenWaitingTimeDialogOkButton);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        
                        public void onClick(View v) {
                            int waitingTime;
                            try{
                                
                                waitingTime =Integer.parseInt(text.getText().toString());
                                // Accepts zero and positive integers only, e.g. "15" sets 15 and
                                // closes; "-5" shows the invalid toast and keeps the dialog open.
                                if(!(waitingTime<0)){
                                selectedTripPoint.setBreakTime(waitingTime);
                                waitingTimeDialog.dismiss();
                                }
                                else{
                                    Toast.makeText(getApplicationContext(),  getString(R.string.invalidWaitingTime), Toast.LENGTH_LONG).show();
                                }
                            
                        } catch (Exception e){
                            // Non-numeric text such as "abc" makes parseInt throw; the toast is
                            // shown and the dialog stays open.
                            Toast.makeText(getApplicationContext(),  getString(R.string.invalidWaitingTime), Toast.LENGTH_LONG).show();
                        }
                            
                        }
                    });
                    waitingTimeDialog.setCancelable(true);
                    waitingTimeDialog.show();
                    break;
                }
                case HELP_DIALOG:
                    Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.helpdialogscreen);
                    dialog.setTitle(this.getString(R.string.helpDialogTitle));
                    TextView helpText = (TextView) dialog.findViewById(R.id.text);
                    helpText.setText(this.getString(R.string.helpDialogTextRouteFinderScreen));
                    dialog.setCancelable(true);
                    // Returned rather than shown directly, so the activity keeps this dialog and
                    // reuses it on later help requests.
                    return dialog;
                case ARRIVE_OR_DEPART_DIALOG_ID:
                    final String[] chooseOptions = {getResources().getString(R.string.departBy), getResources().getString(R.string.arriveBy)};
                    ArrayAdapter<String> chooseAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, chooseOptions);
                    Spinner spinner = new Spinner(this);
                    spinner.setAdapter(chooseAdapter);
                    // The spinner opens on the current choice; index 1 is arrive-by.
                    if(!departBy)
                        spinner.setSelection(1);
                    spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                        // departBy changes on selection, before OK, so dismissing the dialog still
                        // keeps the new choice.
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            switch(position){
                            case 0:
                                departBy = true;
                                break;
                            case 1:
                                departBy = false;
                                break;
                            }
                        }

                        public void onNothingSelected(AdapterView<?> parent) {


                        }
                    });
                    AlertDialog.Builder chooseBuilder = new AlertDialog.Builder(this);
                    chooseBuilder.setTitle(getResources().getString(R.string.chooseOptions));
                    chooseBuilder.setView(spinner);
                    chooseBuilder.setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Only OK continues to the date dialog; the label updates later, from
                            // the date and time listeners.
                            showDialog(DATE_DIALOG_ID);
                        }
                    });
                    AlertDialog chooseAlert = chooseBuilder.create();
                    chooseAlert.show();
                }
                // Each dialog but help is built and shown directly in this method. The superclass
                // result is returned, which is null by default, so nothing is cached. Every showDialog
                // call therefore builds a fresh dialog from the current values, such as the selected
                // point's break time or departBy. The help dialog is returned, so the activity keeps it.
                return super.onCreateDialog(id);
            }
            

            /**
             * Opens the waiting-time dialog for the point stored by the last row tap.
             */
            protected void setWaitingTime(){
                
                this.showDialog(WAITING_TIME_DIALOG);
            }
            /**
             * Removes the tapped point, then restores the start and end roles and button
             * visibility for what remains.
             */
            protected void removeTripPoint(){

                /* Remove the trip point from the list if it isn't null. */
                if(this.selectedTripPoint != null){
                    /* If it is the starting point. */
                    if(startPlace != null && this.startPlace.equals(selectedTripPoint) && positionSelected == 0){
                        // The start branch needs both the same object and row 0. Example: [A, B]
                        // minus A leaves [B]; B becomes the end, the start button shows and the
                        // end button hides.
                        this.startTripButton.setVisibility(View.VISIBLE);
                        this.startPlace = null;
                        this.tripPoints.remove(positionSelected);
                        // With two or more left, the new first point becomes the start; with none
                        // left, start stays null and endPlace is left as it was.
                        if(this.tripPoints.size() == 1){
                            this.startPlace = null;
                            this.endPlace = this.tripPoints.get(0);
                            this.startTripButton.setVisibility(View.VISIBLE);
                            this.endTripButton.setVisibility(View.GONE);
                        }
                        else if(this.tripPoints.size() > 1){
                            this.startPlace = this.tripPoints.get(0);
                            this.startTripButton.setVisibility(View.GONE);
                        }
                    }
                    /* If it is the ending point. */
                    else if (this.endPlace != null && this.endPlace.equals(selectedTripPoint) && positionSelected == this.tripPoints.size()-1){
                        // The end branch needs the tapped row to be the last. Example: [A, B, C]
                        // minus C makes B the end, while [A, B] minus B leaves A as start with no
                        // end and the end button visible.
                        this.endTripButton.setVisibility(View.VISIBLE);
                        this.endPlace = null;
                        this.tripPoints.remove(positionSelected);
                        if(this.tripPoints.size()>1){
                            this.endPlace = this.tripPoints.get(tripPoints.size()-1);
                            this.endTripButton.setVisibility(View.GONE);
                        }
                    }
                    else{
                        // A passing point is removed with no change to start, end or buttons.
                        this.tripPoints.remove(positionSelected);
                    }

                    this.checkPassingButton();
                    adapter.notifyDataSetChanged();

                }
            }

            /**
             * Swaps the selected point with the next one; the last point stays where it is.
             */
            protected void moveTripPointDown(){

                /* Move the currently selected trip point down. */
                if(selectedTripPoint != null ){

                    int destinationPosition;

                    // A negative index is moved to 0 as the destination.
                    if (positionSelected < 0){
                        destinationPosition = 0;
                    }
                    else if (positionSelected < this.tripPoints.size()-1){
                        destinationPosition = positionSelected+1;
                    }
                    else{
                        destinationPosition = positionSelected;
                    }

                    // Removing first and then inserting gives the swap: [A, B, C] with A moved
                    // down becomes [B, C], then [B, A, C].
                    this.tripPoints.remove(positionSelected);
                    this.tripPoints.add(destinationPosition, selectedTripPoint);


                    // After reordering, start and end are taken again from the list ends, since a
                    // moved point may now be first or last; a single point keeps its role. Picker
                    // button visibility is not changed here.
                    if (this.tripPoints.size() > 1) {
                        this.startPlace =  this.tripPoints.get(0);
                        this.endPlace =  this.tripPoints.get(this.tripPoints.size()-1);
                    }

                    this.checkPassingButton();
                    adapter.notifyDataSetChanged();
                }
            }

            /**
             * Swaps the selected point with the previous one; the first point stays first.
             */
            protected void moveTripPointUp(){

                /* Move the currently selected trip point up. */
                int destinationPosition;

                // Example: position 2 in [A, B, C] gives destination 1, so C is removed and
                // inserted at 1, giving [A, C, B].
                if (positionSelected > 0){
                    destinationPosition = positionSelected-1;
                }
                else{
                    destinationPosition = 0;
                }

                // Uses selectedTripPoint as the value put back, so it must be the object at
                // positionSelected.
                this.tripPoints.remove(positionSelected);
                this.tripPoints.add(destinationPosition, selectedTripPoint);

                if (this.tripPoints.size() > 1) {
                    this.startPlace =  this.tripPoints.get(0);
                    this.endPlace =  this.tripPoints.get(this.tripPoints.size()-1);
                }

                this.checkPassingButton();
                adapter.notifyDataSetChanged();
            }

            /**
             * Places the picked point at the front: inserted when no start exists, replacing index
             * 0 when one does; Stop places are also saved locally.
             */
            protected void setFirstTripPoint(Place p){

                ArrayList<TripPoint> list = new ArrayList<TripPoint>();
                TripPoint tp;

                if(p.getType() == TypeOfPlace.Stop)
                    this.placeController.storePlaceInLocalDB(p);

                /* If there is no start point yet. */
                if(this.startPlace == null){
                    // Example: [E] with no start becomes [S, E].
                    tp = new TripPoint(p, 0);
                    this.startPlace = tp;
                    list.add(startPlace);
                    // The new order is built in a separate list and copied back with clear and
                    // addAll, so tripPoints stays the same list object.
                    list.addAll(this.tripPoints);
                    this.tripPoints.clear();
                    this.tripPoints.addAll(list);
                }else if (this.tripPoints.size() > 0){
                    // Replaces the old start point, including its break time, with a new point
                    // whose break time is 0.
                    tp = new TripPoint(p, 0);
                    this.startPlace = tp;
                    this.tripPoints.set(0, startPlace);
                } 

                this.checkPassingButton();
                adapter.notifyDataSetChanged();
            }

            /**
             * Places the picked point at the end: appended when no end exists, replacing the last
             * entry when one does; Stop places are saved locally.
             */
            protected void setLastTripPoint(Place p){

                if(p.getType() == TypeOfPlace.Stop)
                    this.placeController.storePlaceInLocalDB(p);

                TripPoint tp;
                // Example: [S] with no end becomes [S, E].
                if(this.endPlace == null){
                    tp = new TripPoint(p, 0);
                    endPlace = tp;
                    this.tripPoints.add(endPlace);
                }
                /* If trip points are greater than 0. */
                else if (this.tripPoints.size() > 0){
                    // Replaces the old end point with a new one whose break time is 0.
                    tp = new TripPoint(p, 0);
                    endPlace = tp;
                    this.tripPoints.set(this.tripPoints.size()-1, endPlace);
                }

                this.checkPassingButton();
                adapter.notifyDataSetChanged();
            }

            /**
             * Inserts the picked point just before the end, only when start and end both exist;
             * otherwise the place is dropped, apart from the local save of a Stop.
             */
            protected void setPassingTripPoint(Place p){
                
                if(p.getType() == TypeOfPlace.Stop)
                    this.placeController.storePlaceInLocalDB(p);
                
                TripPoint tp;
                if(startPlace != null && endPlace != null){
                    tp = new TripPoint(p, 0);
                    // Takes off the last entry and appends the new point and then endPlace.
                    // Example: [S, P1, E] becomes [S, P1, P2, E].
                    this.tripPoints.remove(this.tripPoints.size()-1);
                    this.tripPoints.add(tp);
                    this.tripPoints.add(endPlace);
                    adapter.notifyDataSetChanged();
                    this.checkPassingButton();
                }
            }

            /**
             * Called after each list change: refreshes the favorite icon for the current list and
             * enables the passing button only when both start and end are set.
             */
            void checkPassingButton(){
                FavoriteRouteRequestController frrc = new FavoriteRouteRequestController(this.getApplicationContext());
                FavoriteRouteRequest favRequest = frrc.getRouteRequestInLocalDB(tripPoints);
                if(favRequest != null)
                    this.addToFavoritesButton.setImageResource(R.drawable.ic_action_favorited);
                else
                    this.addToFavoritesButton.setImageResource(R.drawable.ic_action_favorite);
                // A list with only one end set, e.g. after removing the end from [A, B], disables
                // the passing button.
                if(startPlace != null && endPlace != null){
                    passingPointsButton.setEnabled(true);
                }else
                    passingPointsButton.setEnabled(false);
            }

            private void displaySelectPlaceScreen(int requestType){

                // The request code passed in decides where onActivityResult places the result.
                Intent intent = new Intent(this, SelectPlaceScreen.class);
                startActivityForResult(intent, requestType);
            }

            protected void displaySelectLocalSoredPlaceScreen(int requestType) {
                Context context = getApplicationContext();
                Intent intent = new Intent(context, SelectLocalStoredPlaceScreen.class);
                startActivityForResult(intent, requestType);
            }

            protected void displaySelectLocalSoredFavoritePlaceScreen(int requestType) {
                Context context = getApplicationContext();
                Intent intent = new Intent(context, SelectLocalStoredFavoritePlaceScreen.class);
                startActivityForResult(intent, requestType);
            }

            private void displaySearchPlaceScreen(int requestType){

                Context context = this.getApplicationContext();
                Intent intent = new Intent(context, SearchSelectScreen.class);
                Bundle bundle = new Bundle();
                // Type 1 opens the search screen for places; the POI search uses the same screen
                // with type 2.
                bundle.putInt("type",1);
                intent.putExtras(bundle);
                startActivityForResult(intent, requestType);
            }

            private void displaySearchGPSScreen(int requestType){

                Intent intent = new Intent(this, SelectGPSPositionScreen.class);
                startActivityForResult(intent, requestType);
            }

            private void displaySearchPOIScreen(int requestType){

                Context context = this.getApplicationContext();
                Intent intent = new Intent(context, SearchSelectScreen.class);
                Bundle bundle = new Bundle();
                // Type 2 distinguishes the POI search from the place search using the same screen.
                bundle.putInt("type",2);
                intent.putExtras(bundle);
                startActivityForResult(intent, requestType);
            }

            /**
             * Takes a View so it can act as a click handler; the help dialog is built once and
             * reused, since onCreateDialog returns it.
             */
            public void displayContextHelp(View v){
                showDialog(HELP_DIALOG);
            }

}
