/*
 * Talks to the Google Maps web services over plain HTTP GET and turns their text replies into app
 * objects. calculateDirectionGeoPoints fetches a walking route as XML and scans it with string
 * searches into a list of LatLng points. getStreetName runs GeoReverseTask in the background to
 * fetch a reverse-geocoding reply and waits for it, and ParseStreetName cuts the address out of
 * that reply. SearchAddressTask geocodes a typed address once per configured administrative area
 * and gathers the precise matches as Address objects. Every request reads its whole reply through
 * convertStreamToString, and the address parsing relies on the shared prefix and suffix fields.
 */
package com.evrilia.googlemaps;

import android.location.Address;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.evrilia.ProjectConfiguration;
import com.evrilia.googlemaps.datatypes.SimpleGeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleMapsAPIManager {

	/**
	 * Gets the directions between two geopoints
	 * 
	 * @param startPosition
	 * @param destinationPosition
	 * @return List<LatLng> points
	 * @throws IOException
	 */
	public static ArrayList<LatLng> calculateDirectionGeoPoints(
			LatLng startPosition, LatLng destinationPosition) throws IOException {

		ArrayList<LatLng> geoPoints = new ArrayList<LatLng>();

		// Coordinates go in as plain Double.toString text, so 41.15 and -8.61 give
		// origin=41.15,-8.61; mode=walking asks for a walking route.
		final String url = "http://maps.googleapis.com/maps/api/directions/xml?origin="
				+ Double.toString(startPosition.latitude) + ","
				+ Double.toString(startPosition.longitude) + "&destination="
				+ Double.toString(destinationPosition.latitude) + ","
				+ Double.toString(destinationPosition.longitude)
				+ "&sensor=false&mode=walking";

        // The request runs on the calling thread, and an IOException from connecting or reading
        // reaches the caller.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("GET");
        conn.setDoOutput(false);
        conn.setDoInput(true);
        conn.connect();
        String output = convertStreamToString(conn.getInputStream());

        int indexCoordinates = 0, indexGeoPointLatStart = 0, indexGeoPointLatEnd = 0;

        // Each pass cuts output just past the tag it found, so the next indexOf finds the
        // following one. Start tags are consumed first, then end tags, and the loop stops when
        // neither tag is left.
        while (indexCoordinates > -1) {

            // With start tags A, B and C, the points after A and B are added and C is skipped
            // because no start tag follows it; the end tags after C are then read one by one.
            indexCoordinates = output.indexOf(startLocationTag);

            if (indexCoordinates > -1) {

                output = output.substring(indexCoordinates
                        + startLocationTag.length());

                // Don't retrieve the last start point
                if (output.indexOf(startLocationTag) > -1) {

                    // The 5 skips the five characters of "<lat>", so for "<lat>41.15</lat>" the
                    // substring is "41.15"; the first lat and lng after the cut belong to the
                    // location just opened.
                    indexGeoPointLatStart = 5 + output.indexOf("<lat>");
                    indexGeoPointLatEnd = output.indexOf("</lat>");

                    int indexGeoPointLngStart = 5 + output.indexOf("<lng>");
                    int indexGeoPointLngEnd = output.indexOf("</lng>");

                    if (indexGeoPointLatStart > -1 && indexGeoPointLatEnd > -1
                            && indexGeoPointLngStart > -1
                            && indexGeoPointLngEnd > -1) {
                        double latitude = Double.parseDouble(output.substring(
                                indexGeoPointLatStart, indexGeoPointLatEnd));
                        double longitude = Double.parseDouble(output
                                .substring(indexGeoPointLngStart,
                                        indexGeoPointLngEnd));
                        LatLng geoPoint = new LatLng(latitude, longitude);
                        geoPoints.add(geoPoint);
                    }

                }
                continue;
            }

            // Reached only once no start tag remains; each end tag left in the reply adds one
            // point, in reply order.
            indexCoordinates = output.indexOf(endLocationTag);
            if (indexCoordinates > -1) {

                // add the remaining end geo points
                output = output.substring(indexCoordinates
                        + endLocationTag.length());
                indexGeoPointLatStart = 5 + output.indexOf("<lat>");
                indexGeoPointLatEnd = output.indexOf("</lat>");

                int indexGeoPointLngStart = 5 + output.indexOf("<lng>");
                int indexGeoPointLngEnd = output.indexOf("</lng>");
                double latitude = Double.parseDouble(output.substring(
                        indexGeoPointLatStart, indexGeoPointLatEnd));
                double longitude = Double.parseDouble(output.substring(
                        indexGeoPointLngStart, indexGeoPointLngEnd));
                LatLng geoPoint = new LatLng(latitude, longitude);
                geoPoints.add(geoPoint);
            }

        }
		// Empty when the reply has no start or end location tags.
		return geoPoints;
	}

	/**
	 * A newline follows every line read, so non-empty text always ends in a newline. A read error
	 * is printed and the text read so far is returned, and the stream is closed either way.
	 */
	public static String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */		
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Matched as literal text in the geocoding JSON, so the spacing around the colon in the reply
	 * must match exactly; the address ends at the first quote followed by a comma.
	 */
	private static String addressPrefix = "formatted_address\" : \"";
	private static String addressSufix = "\",";
	private static String startLocationTag = "<start_location>";
	private static String endLocationTag = "<end_location>";

	/**
	 * Fetches a reverse-geocoding reply for one point off the UI thread. The result reaches the
	 * caller through get() in getStreetName, so onPostExecute does nothing.
	 */
	private static class GeoReverseTask extends
			AsyncTask<LatLng, Void, SimpleGeoPoint> {

		public GeoReverseTask() {
		}

		@Override
		protected SimpleGeoPoint doInBackground(LatLng... params) {

			// Only params[0] is used, and the point keeps its coordinates whatever the lookup
			// returns.
			SimpleGeoPoint geoPoint = new SimpleGeoPoint(params[0].latitude,
					params[0].longitude);

			String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ params[0].latitude
					+ ","
					+ params[0].longitude
					+ "&output=kml&sensor=false";

			try {

		        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		        conn.setRequestMethod("GET");
		        conn.setDoOutput(false);
		        conn.setDoInput(true);
		        conn.connect();
		        final String response = convertStreamToString(conn.getInputStream());

				String streetName = ParseStreetName(response);

				geoPoint.setStreetName(streetName);

			} catch (Exception e) {
				// Any failure, network or parsing, gives an empty street name instead of an
				// exception.
				geoPoint.setStreetName("");
			}

			return geoPoint;
		}

		@Override
		protected void onPostExecute(SimpleGeoPoint geoPoint) {

		}
	}

	/**
	 * Takes the text between addressPrefix and the next addressSufix, then drops everything from
	 * ", Portugal" on. For example, a reply holding formatted_address" : "Rua A 10, 4000 Porto,
	 * Portugal", gives "Rua A 10, 4000 Porto". Only the first formatted_address is used, and "" is
	 * returned when the prefix or suffix is absent.
	 */
	public static String ParseStreetName(String streetNameResponse) {
		String address = "";

		int prefixIndex = streetNameResponse.indexOf(addressPrefix);

		if (prefixIndex != -1) {

			String suffixText = streetNameResponse.substring(prefixIndex
					+ addressPrefix.length());

			int suffixIndex = suffixText.indexOf(addressSufix);

			if (suffixIndex != -1) {
				address = suffixText.substring(0, suffixIndex);

				int cityCountryIndex = address.indexOf(", Portugal");
				if (cityCountryIndex != -1) {
					address = address.substring(0, cityCountryIndex);
				}

			}

		}
		return address;
	}

	/**
	 * Gets the street name from the LatLng.
	 * 
	 * @param latitude
	 *            The latitude
	 * @param longitude
	 *            The longitude
	 */
	public static SimpleGeoPoint getStreetName(double latitude, double longitude) {

		LatLng coordinates = new LatLng(latitude, longitude);

		SimpleGeoPoint geoPoint = null;

		try {
			// execute starts the task and get() blocks this thread until doInBackground returns;
			// on interruption or a task failure the exception is printed and null is returned.
			geoPoint = new GeoReverseTask().execute(coordinates).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return geoPoint;
	}

	/**
	 * Geocodes params[0] against each area in the semicolon-separated
	 * ProjectConfiguration.adminArea, with the country fixed to PT and replies in Portuguese, and
	 * returns the non-approximate matches from all areas in one list.
	 */
	public static class SearchAddressTask extends
			AsyncTask<String, Void, ArrayList<Address>> {

		public SearchAddressTask() {
		}

		@Override
		protected ArrayList<Address> doInBackground(String... params) {
			
			 ArrayList<Address> list = new ArrayList<Address>();

			 // Each area is a separate request; matches from several areas are appended in area
			 // order and are not merged.
			 for (String adminArea : ProjectConfiguration.adminArea.split(";")){			
			 
				String url = "http://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(params[0]) + "&sensor=false&language=pt&components=country:PT|administrative_area:"+URLEncoder.encode(adminArea); 
			
			try {			
	
		        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		        conn.setRequestMethod("GET");
		        conn.setDoOutput(false);
		        conn.setDoInput(true);
		        conn.connect();
		        final String response = convertStreamToString(conn.getInputStream());
		        
		       
		        JSONObject json = new JSONObject(response);
		        
				// Any other status, such as no results, adds nothing for this area.
				if ( json.getString( "status").equals( "OK" ) )
		        {
		            JSONArray places = json.getJSONArray( "results" );
		 
		            for ( int i = 0; i < places.length(); i++ )
		            {
		            	JSONObject place = places.getJSONObject(i);
		            	
		            	// Results whose geometry location_type is APPROXIMATE are skipped, keeping
		            	// only more exact positions.
		            	if (!place.getJSONObject("geometry").getString("location_type").equals("APPROXIMATE"))
		            	{		
		            		 JSONObject loc = place.getJSONObject( "geometry" ).getJSONObject( "location" );
        		 
		                     String formatted_address = place.getString( "formatted_address" ).replace(", Portugal", "");
			                     
		        		    Address add = new Address(null);   

		        		    add.setLatitude(loc.getDouble( "lat" ));
		        			add.setLongitude(loc.getDouble( "lng" ));
		        			add.setAddressLine(0, formatted_address);
		        				        			 
		        			list.add(add);
		            	}	
		            }
		        }				
				
				conn.disconnect();
		        

			} catch (Exception e) {
				// A failure for one area is printed and the loop goes on with the next area, so
				// the list keeps what earlier areas produced.
				System.out.println(e);
			}
			}

			// Empty when no area gave a usable match.
			return list;
		}

	}

}
