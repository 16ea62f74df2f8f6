/*
 * Loads stops and points of interest from the server in five ways: the stops of a line, stops or
 * POIs near a coordinate, and stops or POIs matching a word. Each method turns a parameter map
 * into JSON, passes it through Security.encrypt and sends it under "encryptedMessage" as the
 * "encryptedJSON" parameter of a named operation. It then decrypts the reply's "encryptedMessage".
 * Only getPlacesByLine receives messages per place; the other four read a plain JSON array of
 * place objects.
 */
package com.evrilia.model;

import com.evrilia.MainMenuScreen;
import com.evrilia.datatype.Line;
import com.evrilia.datatype.Message;
import com.evrilia.datatype.Place;
import com.evrilia.manager.ComunicationManager;
import com.evrilia.manager.Security;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class PlaceModel {

	/**
	 * One ComunicationManager per PlaceModel, shared by all five methods.
	 */
	ComunicationManager cm = new ComunicationManager();

	/**
	 * Returns an empty list when the decrypted object has no keys.
	 */
	public ArrayList<Place> getPlacesByLine(Line line)
			throws JSONException, IOException, XmlPullParserException {
		ArrayList<Place> resultList = new ArrayList<Place>();

		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("line", line.getName());
		JSONObject jsonObjectMsg = new JSONObject(pairs);
		String encryptedJSON = Security.encrypt(jsonObjectMsg.toString());
		HashMap<String, String> sendPairs = new HashMap<String, String>();
		sendPairs.put("encryptedMessage", encryptedJSON);

		JSONObject jsonObject = new JSONObject(sendPairs);
		JSONObject jsonObjectResponse = this.cm.comunicateRequestJSONObject(
				"GetAllStopsByLineSortedWithMsgCr", "encryptedJSON", jsonObject);

		String reponseEncrypted = jsonObjectResponse
				.getString("encryptedMessage");
		String decryptedJSON = Security.decrypt(reponseEncrypted);

		JSONObject result = new JSONObject(decryptedJSON);
		// Keys here carry both order and data: each key is "index§placeJson", and its value is the
		// message array for that place.
		Iterator<String> iterator = result.keys();

		HashMap<Integer, Place> placesByIndex = new HashMap<Integer, Place>();

		while (iterator.hasNext()) {
			String key = iterator.next();
			JSONArray array = result.getJSONArray(key);
			ArrayList<Message> messages = new ArrayList<Message>();
			for (int i = 0; i < array.length(); i++) {
				Message message = new Message(array.getJSONObject(i));
				messages.add(message);
			}
			// The key "2§{...}" splits into "2", which is decoded to the integer 2, and the place
			// JSON "{...}", which is parsed into a Place stored under 2.
			String keyParts[] = key.split("§");
			int intKey = Integer.decode(keyParts[0]);
			JSONObject jsonPlace = new JSONObject(keyParts[1]);
			Place place = new Place(jsonPlace, messages);
			placesByIndex.put(intKey, place);
		}

		// The map is read back by position from 0 to size minus one, so the list follows the
		// server's numbering rather than the key iteration order. With keys 0, 1 and 2, the places
		// land in that order.
		for (int i = 0; i < placesByIndex.size(); i++) {
			resultList.add(placesByIndex.get(i));
		}
		

		return resultList;
	}

	public ArrayList<Place> getAllNearStops(float latitude, float longitude,
			int radius) throws IOException, XmlPullParserException, JSONException {

		ArrayList<Place> resultsList = new ArrayList<Place>();

		// The map holds Object values so the ticket, latitude and longitude enter the JSON as
		// numbers rather than strings.
		HashMap<String, Object> hm = new HashMap<String, Object>();

		hm.put("ticket", MainMenuScreen.getAppTicket());
		hm.put("latitude", latitude);
		hm.put("longitude", longitude);
		// The radius is cast to float so it travels with the same numeric type as the coordinates.
		hm.put("radius", (float) radius);

		JSONObject jsonObjectMsg = new JSONObject(hm);
		String encryptedJSON = Security.encrypt(jsonObjectMsg.toString());
		HashMap<String, String> sendPairs = new HashMap<String, String>();
		sendPairs.put("encryptedMessage", encryptedJSON);
		JSONObject jsonObject = new JSONObject(sendPairs);
		JSONObject jsonObjectResponse = cm.comunicateRequestJSONObject(
				"GetAllNearStopsCr", "encryptedJSON", jsonObject);

		String encriptedResults = jsonObjectResponse
				.getString("encryptedMessage");
		String decryptedResults = Security.decrypt(encriptedResults);
		// Unlike getPlacesByLine, this reply is a bare JSON array, and each element becomes a
		// Place built without messages.
		JSONArray jsonArray = new JSONArray(decryptedResults);
		int k = 0;

		while (k < jsonArray.length()) {
			JSONObject jsonObjectStop = jsonArray.getJSONObject(k);
			Place stop = new Place(jsonObjectStop);
			resultsList.add(stop);
			k++;
		}
		return resultsList;
	}

	public ArrayList<Place> getAllNearPOIs(float latitude, float longitude,
			int radius) throws IOException, XmlPullParserException, JSONException {

		ArrayList<Place> resultsList = new ArrayList<Place>();

		HashMap<String, Object> hm = new HashMap<String, Object>();

		hm.put("ticket", MainMenuScreen.getAppTicket());
		hm.put("latitude", latitude);
		hm.put("longitude", longitude);
		hm.put("radius", (float) radius);

		JSONObject jsonObjectMsg = new JSONObject(hm);
		String encryptedJSON = Security.encrypt(jsonObjectMsg.toString());
		HashMap<String, String> sendPairs = new HashMap<String, String>();
		sendPairs.put("encryptedMessage", encryptedJSON);
		JSONObject jsonObject = new JSONObject(sendPairs);
		// The request has the same shape as in getAllNearStops; only the operation name
		// GetAllNearPOIsCr differs.
		JSONObject jsonObjectResponse = cm.comunicateRequestJSONObject(
				"GetAllNearPOIsCr", "encryptedJSON", jsonObject);

		String encriptedResults = jsonObjectResponse
				.getString("encryptedMessage");
		String decryptedResults = Security.decrypt(encriptedResults);

		JSONArray jsonArray = new JSONArray(decryptedResults);
		int k = 0;

		while (k < jsonArray.length()) {
			JSONObject jsonObjectPOI = jsonArray.getJSONObject(k);
			Place poi = new Place(jsonObjectPOI);
			resultsList.add(poi);
			k++;
		}
		return resultsList;
	}

	public ArrayList<Place> searchStops(String word) throws IOException,
			XmlPullParserException, JSONException {

		HashMap<String, String> pairs = new HashMap<String, String>();
		// The search term goes under the key "word" and is sent to LoadStopsByWordWithLimitCr. The
		// array it returns is copied over in its own order.
		pairs.put("word", word);

		ArrayList<Place> resultList = new ArrayList<Place>();
		JSONObject jsonObjectMsg = new JSONObject(pairs);
		String encryptedJSON = Security.encrypt(jsonObjectMsg.toString());
		HashMap<String, String> sendPairs = new HashMap<String, String>();
		sendPairs.put("encryptedMessage", encryptedJSON);
		JSONObject jsonObject = new JSONObject(sendPairs);
		JSONObject response = this.cm.comunicateRequestJSONObject(
				"LoadStopsByWordWithLimitCr", "encryptedJSON", jsonObject);

		String encryptedResults = response.getString("encryptedMessage");
		String decryptedResults = Security.decrypt(encryptedResults);
		JSONArray jsonArray = new JSONArray(decryptedResults);

		int k = 0;
		while (k < jsonArray.length()) {
			JSONObject jsonObjectStop = jsonArray.getJSONObject(k);
			Place stop = new Place(jsonObjectStop);
			resultList.add(stop);
			k++;
		}

		return resultList;
	}

	public ArrayList<Place> searchPOIs(String word) throws IOException,
			XmlPullParserException, JSONException {

		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("word", word);

		ArrayList<Place> resultList = new ArrayList<Place>();
		JSONObject jsonObjectMsg = new JSONObject(pairs);
		String encryptedJSON = Security.encrypt(jsonObjectMsg.toString());
		HashMap<String, String> sendPairs = new HashMap<String, String>();
		sendPairs.put("encryptedMessage", encryptedJSON);
		JSONObject jsonObject = new JSONObject(sendPairs);
		// The same as searchStops except for the operation name LoadPOIsByWordCr.
		JSONObject response = this.cm.comunicateRequestJSONObject(
				"LoadPOIsByWordCr", "encryptedJSON", jsonObject);

		String encryptedResults = response.getString("encryptedMessage");
		String decryptedResults = Security.decrypt(encryptedResults);
		JSONArray jsonArray = new JSONArray(decryptedResults);

		int k = 0;
		while (k < jsonArray.length()) {
			JSONObject jsonObjectPOI = jsonArray.getJSONObject(k);
			Place poi = new Place(jsonObjectPOI);
			resultList.add(poi);
			k++;
		}

		return resultList;
	}

}
