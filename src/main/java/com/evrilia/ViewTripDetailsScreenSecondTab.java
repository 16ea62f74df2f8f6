package com.evrilia;

import android.Manifest;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.evrilia.datatype.PassingInfo;
import com.evrilia.datatype.SubTrip;
import com.evrilia.datatype.Trip;
import com.evrilia.googlemaps.GoogleMapsAPIManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

// ViewTripDetailsScreenSecondTab displays the content of the second tab of the detail view of a selected trip.
public class ViewTripDetailsScreenSecondTab extends SubMapActivity implements OnMapReadyCallback {
    private GoogleMap map;
    private List<Marker> markers;
    private CameraUpdate cameraUpdate;
    /**
     * 24-hour format with Locale.US, so the digits do not depend on the device locale.
     */
    SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.US);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewtripdetailsscreensecondtab);

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    // save map view when the activity pauses (nothing to save before the map is ready)
    protected void onPause() {
        super.onPause();
        if (map == null)
            return;
        // The camera position is stored as floats, so latitude and longitude lose double
        // precision.
        CameraPosition pos = map.getCameraPosition();
        float lat = (float) pos.target.latitude;
        float lng = (float) pos.target.longitude;
        float zoom = pos.zoom;
        float bearing = pos.bearing;
        float tilt = pos.tilt;

        // commit() writes synchronously before onPause returns.
        SharedPreferences settings = getSharedPreferences("LAST_MAP_POSITION", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("latitude", lat);
        editor.putFloat("longitude", lng);
        editor.putFloat("zoom", zoom);
        editor.putFloat("bearing", bearing);
        editor.putFloat("tilt", tilt);
        editor.commit();
    }

    // removes the name of a tag, because this one is unnecessary here (i.e. start_Gova becomes Gova)
    public String RemoveTagNames(String str) {
        // Only the text after the first underscore is kept, e.g. "a_b_c" becomes "b_c". A leading
        // underscore (index 0) or no underscore leaves the string unchanged.
        int index = str.indexOf("_");
        if (index > 0) {
            str = str.substring(++index, str.length());
        }
        return str;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        if (status != ConnectionResult.SUCCESS) {
            // Google Play Services are not available
            int requestCode = -1;
            // Request code -1 is passed, so no result is expected back from the dialog.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
                    requestCode);
            dialog.show();
        } else {

            // Without either location permission only the my-location layer stays off; the route,
            // markers and camera are set up all the same. No permission is requested here.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // Google Play Services are available
                map.setMyLocationEnabled(true);
            }

            final View mapView = getSupportFragmentManager().findFragmentById(R.id.map)
                    .getView();
            if (mapView.getViewTreeObserver().isAlive()) {

                // move the camera to show the whole route once the layout is done
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            // on older api versions
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {
                                // The listener is removed on its first call, so the camera is
                                // animated to the route only once.
                                mapView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                                map.animateCamera(cameraUpdate);
                            }

                        });
            }
            // get the data stored across a configuration change (e.g. rotation)
            DataToStore returnedData = (DataToStore) getLastNonConfigurationInstance();

            if (returnedData == null) {
                // The trip must be passed in the intent extras under the key "trip".
                Trip selectedItem = (Trip) getIntent().getExtras().getSerializable("trip");

                // creates an empty list of markers
                markers = new ArrayList<>();

                ArrayList<SubTrip> subTrips = selectedItem.getSubTrips();
                ArrayList<Calendar> subTripsDepartureTimes = new ArrayList<>();    // departure times of the sub trips
                ArrayList<TripAndPassing> intermediateStopPoints = new ArrayList<>();    // points where a user can get off from the trip
                ArrayList<LatLng> intermediateStopsPointsOnly = new ArrayList<>();
                ArrayList<TripAndPassing> passingsInfoPoints = new ArrayList<>();    // points that are connection points of different sub trips
                // This list only decides whether change markers are drawn at all; its contents are
                // not placed on the map.
                ArrayList<LatLng> pointsBetweenTrips = new ArrayList<>();

                LatLng tripStart = null;
                LatLng tripEnd = null;

                // For trips
                for (int i = 0; i < subTrips.size(); i++) {
                    SubTrip subTripInfo = subTrips.get(i);

                    subTripsDepartureTimes.add(subTripInfo.getDepartureTime());

                    // The first passing of a first transit section is the trip start and gets its
                    // own marker, so only its last passing is kept as a change point. The size
                    // check is always true inside this loop.
                    if ((i == 0) && (subTrips.size() > 0) && (!subTripInfo.getIsWalking())) {        // if the first section of the main trip is a public transport section, add the last passing point
                        TripAndPassing tinfo = new TripAndPassing();
                        tinfo.passingInfo = subTripInfo.getPassings().get(subTripInfo.getPassings().size() - 1);
                        tinfo.tripIndex = i;
                        String x = subTripInfo.getPassings().get(subTripInfo.getPassings().size() - 1).getX();
                        String y = subTripInfo.getPassings().get(subTripInfo.getPassings().size() - 1).getY();
                        // An empty coordinate is read as 0, and a decimal comma is turned into a
                        // dot, so "52,37" parses as 52.37. x is used as latitude and y as
                        // longitude.
                        if ("".equals(y)) {
                            y = "0";
                        }
                        if ("".equals(x)) {
                            x = "0";
                        }
                        double latitude = Double.parseDouble(x.replace(',', '.'));
                        double longitude = Double.parseDouble(y.replace(',', '.'));
                        tinfo.point = new LatLng(latitude, longitude);
                        passingsInfoPoints.add(tinfo);
                    } else if (!subTripInfo.getIsWalking()) {        // if not an on foot section, add the first passing point
                        TripAndPassing tinfoStart = new TripAndPassing();
                        tinfoStart.passingInfo = subTripInfo.getPassings().get(0);
                        tinfoStart.tripIndex = i;
                        String x = subTripInfo.getPassings().get(0).getX();
                        String y = subTripInfo.getPassings().get(0).getY();
                        if ("".equals(y)) {
                            y = "0";
                        }
                        if ("".equals(x)) {
                            x = "0";
                        }
                        double latitude = Double.parseDouble(x.replace(',', '.'));
                        double longitude = Double.parseDouble(y.replace(',', '.'));
                        tinfoStart.point = new LatLng(latitude, longitude);
                        passingsInfoPoints.add(tinfoStart);

                        // if it is NOT the last section, add the last passing
                        if (i < (subTrips.size() - 1)) {
                            String x2 = subTripInfo.getPassings().get(subTripInfo.getPassings().size() - 1).getX();
                            String y2 = subTripInfo.getPassings().get(subTripInfo.getPassings().size() - 1).getY();
                            if ("".equals(y2)) {
                                y2 = "0";
                            }
                            if ("".equals(x2)) {
                                x2 = "0";
                            }
                            double latitude2 = Double.parseDouble(x2.replace(',', '.'));
                            double longitude2 = Double.parseDouble(y2.replace(',', '.'));
                            LatLng end = new LatLng(latitude2, longitude2);

                            TripAndPassing tinfoEnd = new TripAndPassing();
                            tinfoEnd.point = end;
                            tinfoEnd.passingInfo = subTripInfo.getPassings().get(subTripInfo.getPassings().size() - 1);
                            tinfoEnd.tripIndex = i;
                            passingsInfoPoints.add(tinfoEnd);
                        }
                    }

                    if (!subTripInfo.getIsWalking()) {
                        // get the inter trip points for this sub trip
                        ArrayList<PassingInfo> interTripPoints = subTripInfo.getPassings();
                        ArrayList<LatLng> points = new ArrayList<LatLng>();

                        // get the coordinates of each point and store them in a temp array
                        for (int j = 0; j < interTripPoints.size(); j++) {
                            String x = interTripPoints.get(j).getX();
                            String y = interTripPoints.get(j).getY();
                            if ("".equals(y)) {
                                y = "0";
                            }
                            if ("".equals(x)) {
                                x = "0";
                            }
                            double latitude = Double.parseDouble(x.replace(',', '.'));
                            double longitude = Double.parseDouble(y.replace(',', '.'));
                            LatLng p = new LatLng(latitude, longitude);
                            points.add(p);

                            // tripStart is the first passing of the first section. It is set here
                            // only when that section is transit.
                            if (i == 0 && j == 0) {        // the first point of the result should be the first point of the first sub trip (=> start of trip)
                                tripStart = p;
                            }
                            if (i == subTrips.size() - 1 && j == interTripPoints.size() - 1) {        // the last point of the result should be the last point of the last sub trip (=> end of trip)
                                tripEnd = p;
                            }

                            // Only the interior passings of a section are intermediate stops. For
                            // sections after the first, the first passing is recorded as a
                            // transfer point instead. The last passing of a section is in neither
                            // list.
                            if (j > 0 && j < interTripPoints.size() - 1) {        // start and end outside trip points are not allowed (should be the starting/ending point of a sub trip)
                                intermediateStopsPointsOnly.add(p);

                                TripAndPassing tinfo = new TripAndPassing();
                                tinfo.tripIndex = i;
                                tinfo.passingInfo = interTripPoints.get(j);
                                intermediateStopPoints.add(tinfo);
                            } else if (j == 0 && i > 0) {        // points that are connections between trips that use a different public transport
                                pointsBetweenTrips.add(p);
                            }
                        }

                        // if the array is not empty, add a poly line that represents the route for this sub trip
                        if (points.size() > 0) {
                            // One polyline is drawn per transit section. Consecutive sections are
                            // not joined.
                            map.addPolyline(new PolylineOptions()
                                    .geodesic(true)
                                    .addAll(points)
                                    .width(5)
                                    .color(getResources().getColor(R.color.lineColor)));
                        }

                    } else {
                        // it is an on foot section, so calculate paths with the google map api
                        try {
                            ArrayList<PassingInfo> interTripPoints = subTripInfo.getPassings();

                            String x1 = interTripPoints.get(0).getX();
                            String y1 = interTripPoints.get(0).getY();
                            // Only passings 0 and 1 of a walking section are used. Fewer than two
                            // passings, or a coordinate that does not parse, ends in the catch
                            // below, which shows a toast and skips this section.
                            String x2 = interTripPoints.get(1).getX();
                            String y2 = interTripPoints.get(1).getY();
                            if ("".equals(y1)) {
                                y1 = "0";
                            }
                            if ("".equals(x1)) {
                                x1 = "0";
                            }
                            if ("".equals(y2)) {
                                y2 = "0";
                            }
                            if ("".equals(x2)) {
                                x2 = "0";
                            }
                            double latitude1 = Double.parseDouble(x1.replace(',', '.'));
                            double longitude1 = Double.parseDouble(y1.replace(',', '.'));

                            LatLng p1 = new LatLng(latitude1, longitude1);

                            double latitude2 = Double.parseDouble(x2.replace(',', '.'));
                            double longitude2 = Double.parseDouble(y2.replace(',', '.'));

                            LatLng p2 = new LatLng(latitude2, longitude2);

                            // A walking first section defines the trip start. A later walking
                            // section starts at a transfer point.
                            if (i == 0)        // if public transport line 1 is a on foot section, then set the start of the total trip.
                            {
                                tripStart = p1;
                            } else if (i > 0)        // otherwise this is a transition from a public transport line to an other => add it to the array for displaying a marker
                            {
                                pointsBetweenTrips.add(p1);
                            }

                            // When the last section is walking, its second passing is the trip
                            // destination.
                            if (i == subTrips.size() - 1)        // same thing for the last walking section => destination of the clicked trip
                            {
                                tripEnd = p2;
                            }

                            // calculate the path (paths are asynchronously loaded, see GetOnFootPathsTask class)
                            GetOnFootPathsTask task = new GetOnFootPathsTask();
                            // The walking polyline is drawn later in onPostExecute. It is not part
                            // of the camera bounds, which are built only from markers.
                            task.execute(p1, p2);
                        } catch (Exception e) {
                            Toast toast = Toast.makeText(ViewTripDetailsScreenSecondTab.this, getString(R.string.generalError), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }

                // display a marker on points where the public transport changes
                if (pointsBetweenTrips.size() > 0) {
                    // Change markers are drawn only when at least one transfer point was found. A
                    // trip with a single transit section and no walking gets no change markers.
                    for (int i = 0; i < passingsInfoPoints.size(); i++) {
                        // if a change takes place the bubble message should contain a change in or out label
                        String changesMessage = "";

                        // Relies on the order in which passingsInfoPoints was filled. A first
                        // transit section adds only its last passing (out); each later transit
                        // section adds its first passing (in) and, unless it is the last section,
                        // its last passing (out). So even indexes are "out" when the trip starts
                        // in transit and "in" when it starts on foot.
                        if (subTrips.get(0).getIsWalking()) {
                            if (i % 2 == 0)
                                changesMessage = getResources().getString(R.string.changesIn);
                            else
                                changesMessage = getResources().getString(R.string.changesOut);
                        } else {
                            if (i % 2 == 0)
                                changesMessage = getResources().getString(R.string.changesOut);
                            else
                                changesMessage = getResources().getString(R.string.changesIn);
                        }

                        // connections to on foot sections have no names, so check if it a connection before adding the marker
                        if (passingsInfoPoints.get(i).passingInfo.getName() != null) {
                            // The snippet shows the passing's duration as a clock time counted
                            // from 00:00 of the departure day, e.g. a duration of 545 minutes
                            // shows as 09:05.
                            Calendar tempTime = passingTime(subTrips.get(passingsInfoPoints.get(i).tripIndex).getDepartureTime(), passingsInfoPoints.get(i).passingInfo.getDuration());

                            MarkerOptions options = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.inter_trip))
                                    .position(passingsInfoPoints.get(i).point)
                                    .title(passingsInfoPoints.get(i).passingInfo.toString())
                                    .snippet(hourMinuteFormat.format(tempTime.getTime()) + " - " + changesMessage);

                            System.out.println("ADD2 " + passingsInfoPoints.get(i).point);

                            Marker m = map.addMarker(options);

                            // add the marker to the list, so that the camera includes it
                            markers.add(m);


                        }
                    }
                }

                // display a marker on intermediate stops
                if (intermediateStopsPointsOnly.size() > 0) {
                    for (int i = 0; i < intermediateStopsPointsOnly.size(); i++) {
                        Calendar tempTime = passingTime(subTrips.get(intermediateStopPoints.get(i).tripIndex).getDepartureTime(), intermediateStopPoints.get(i).passingInfo.getDuration());

                        double lat = intermediateStopsPointsOnly.get(i).latitude;
                        double lng = intermediateStopsPointsOnly.get(i).longitude;
                        LatLng latlngPos = new LatLng(lat, lng);

                        MarkerOptions options = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.stopimage))
                                .position(latlngPos)
                                .title(intermediateStopPoints.get(i).passingInfo.toString())
                                .snippet(hourMinuteFormat.format(tempTime.getTime()));

                        System.out.println("ADD4 " + latlngPos);
                        Marker m = map.addMarker(options);

                        // add the marker to the list, so that the camera includes it
                        markers.add(m);
                    }
                }

                // display the markers of the starting point and ending point of the selected trip
                if (tripStart != null) {
                    Calendar tempTime = passingTime(subTrips.get(0).getDepartureTime(), subTrips.get(0).getPassings().get(0).getDuration());

                    String placeName = subTrips.get(0).getPassings().get(0).toString();
                    // An empty place name falls back to the generic start label.
                    if (placeName.equals(""))
                        placeName = getResources().getString(R.string.startTripBubble);

                    MarkerOptions options = new MarkerOptions()
                            .title(placeName)
                            .snippet(hourMinuteFormat.format(tempTime.getTime()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_trip))
                            .position(tripStart);

                    Marker m = map.addMarker(options);

                    // add it to the list, so that the camera includes it
                    markers.add(m);
                }


                if (tripEnd != null) {
                    Calendar tempTime = passingTime(subTrips.get(subTrips.size() - 1).getDepartureTime(), subTrips.get(subTrips.size() - 1).getPassings().get(subTrips.get(subTrips.size() - 1).getPassings().size() - 1).getDuration());

                    String placeName = subTrips.get(subTrips.size() - 1).getPassings().get(subTrips.get(subTrips.size() - 1).getPassings().size() - 1).getName();
                    // Only the exact name "Your GPS Location" is replaced by the localized end
                    // label. Any other name is shown as it is.
                    if (placeName.equals("Your GPS Location"))
                        placeName = getResources().getString(R.string.endTripBubble);

                    MarkerOptions options = new MarkerOptions()
                            .title(placeName)
                            .snippet(hourMinuteFormat.format(tempTime.getTime()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.end_trip))
                            .position(tripEnd);

                    Marker m = map.addMarker(options);

                    // add it to the list, so that the camera includes it
                    markers.add(m);
                }

                // show complete route on screen
                LatLngBounds.Builder b = new LatLngBounds.Builder();
                // Bounds cover only the markers added above. LatLngBounds.Builder.build() throws
                // IllegalStateException when nothing was included, so at least one marker must
                // exist here.
                for (Marker m : markers) {
                    b.include(m.getPosition());
                }
                // The padding of 10 is in pixels. newLatLngBounds needs the map view to have a
                // size, which is why it is applied from the layout listener.
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(b.build(), 10);
            } else {
                markers = returnedData.markers;
            }
        }
    }

    // asynchronously task for calculating walking paths for trips.
    /**
     * A passing's clock time: its duration in minutes counted from 00:00 of the departure day, e.g.
     * a duration of 545 minutes is 09:05. The departure time itself is left as it is.
     */
    private static Calendar passingTime(Calendar departureTime, float duration) {
        Calendar time = (Calendar) departureTime.clone();
        time.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), 0, 0);
        time.add(Calendar.MINUTE, (int) duration);
        return time;
    }

    private class GetOnFootPathsTask extends AsyncTask<LatLng, Void, ArrayList<LatLng>> {
        public GetOnFootPathsTask() {
        }

        // execute this method in the background
        @Override
        protected ArrayList<LatLng> doInBackground(LatLng... params) {
            ArrayList<LatLng> geoPoints = null;
            try {
                // An IOException is printed and null is returned to onPostExecute, which then
                // draws no path.
                geoPoints = GoogleMapsAPIManager.calculateDirectionGeoPoints(params[0], params[1]);
                return geoPoints;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return geoPoints;
        }

        // on post execution, add a polyline that represents the path
        @Override
        protected void onPostExecute(ArrayList<LatLng> result) {

            // Points are copied one by one into a new list before being drawn.
            ArrayList<LatLng> points = new ArrayList<LatLng>();

            // iterate over the path coordinates and store each point
            for (int j = 0; result != null && j < result.size(); j++) {
                LatLng p = result.get(j);
                points.add(p);
            }

            // if the path isn't empty, add it to the map
            if (points.size() > 0) {
                map.addPolyline(new PolylineOptions()
                        .geodesic(true)
                        .addAll(points)
                        .width(5)
                        .color(getResources().getColor(R.color.lineColorWalk)));
            }
        }
    }

    private class DataToStore {
        public List<Marker> markers;
    }

    // TripAndPassing associates a point with its passing info and a trip
    private class TripAndPassing {
        /**
         * The position is set for change points. Intermediate stop entries keep their position in
         * a separate list instead.
         */
        public LatLng point;
        public PassingInfo passingInfo;
        /**
         * tripIndex is the index into the trip's sub trips and selects whose departure time is
         * used in the snippet.
         */
        public int tripIndex;
    }
}
