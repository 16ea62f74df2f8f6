/*
 * Asks the server to plan trips for a request. The Request serializes itself with toJSONObject,
 * and the text passes through Security.encrypt and goes to CalculateTripWithMsg2Cr. The decrypted
 * reply must be a JSON array, and each element becomes one Trip.
 */
package com.evrilia.model;

import com.evrilia.datatype.Request;
import com.evrilia.datatype.Trip;
import com.evrilia.manager.ComunicationManager;
import com.evrilia.manager.Security;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class TripModel {

	ComunicationManager cm = new ComunicationManager();
	
	public ArrayList<Trip> calculateTrip(Request request) throws IOException, XmlPullParserException, JSONException{
		ArrayList<Trip> resultsList = new  ArrayList<Trip>();
		JSONObject jsonObjectRequest = request.toJSONObject();
		
		String encryptedJSON = Security.encrypt(jsonObjectRequest.toString());
		
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("encryptedMessage", encryptedJSON);
		JSONObject jsonObjectMsg = new JSONObject(pairs);
		JSONObject response = this.cm.comunicateRequestJSONObject("CalculateTripWithMsg2Cr","encryptedJSON", jsonObjectMsg);
		String reponseEncrypted = response.getString("encryptedMessage");
		String decryptedJSON = Security.decrypt(reponseEncrypted);
		// A reply that is a JSON object instead of an array throws JSONException here. An empty
		// array yields an empty list, and the trips keep the server's order.
		JSONArray array = new JSONArray(decryptedJSON);
		
		
		for(int i =0; i< array.length(); i++){
			JSONObject object = array.getJSONObject(i);
			Trip trip = new Trip(object);
			resultsList.add(trip);
		}
		return resultsList;
	}
	
}
