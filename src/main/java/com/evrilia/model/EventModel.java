/*
 * Looks up a single event by keyword: the keyword goes into a small JSON object, which passes
 * through Security.encrypt and is sent as the "encryptedJSON" parameter of GetEventByKeywordCr.
 * The reply's "encryptedMessage" is decrypted and parsed into one Event.
 */
package com.evrilia.model;

import com.evrilia.datatype.Event;
import com.evrilia.manager.ComunicationManager;
import com.evrilia.manager.Security;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class EventModel {

	ComunicationManager cm = new ComunicationManager();

	public Event searchEvent(String word) throws IOException,
			XmlPullParserException, JSONException, ParseException {

		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("keyword", word);

		JSONObject jsonObjectMsg = new JSONObject(pairs);
		String encryptedJSON = Security.encrypt(jsonObjectMsg.toString());

		HashMap<String, String> sendPairs = new HashMap<String, String>();
		sendPairs.put("encryptedMessage", encryptedJSON);

		JSONObject jsonObject = new JSONObject(sendPairs);
		JSONObject response = this.cm.comunicateRequestJSONObject(
				"GetEventByKeywordCr", "encryptedJSON", jsonObject);

		// getString throws JSONException when the reply lacks this key, so a malformed reply
		// reaches the caller as an exception rather than as null.
		String encryptedResults = response.getString("encryptedMessage");
		String decryptedResults = Security.decrypt(encryptedResults);

		JSONObject jsonResponseEvent = new JSONObject(decryptedResults);
		return new Event(jsonResponseEvent);
	}
}
