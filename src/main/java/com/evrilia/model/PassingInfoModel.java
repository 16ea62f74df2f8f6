/*
 * Retrieves the next passing times at one stop. The app ticket and the place's provider and stop
 * code pass through Security.encrypt and go to GetStopTimesRTWithMsg2Cr. In the decrypted reply,
 * every key is itself the JSON text of a passing record and every value is that record's message
 * array. Each pair becomes one PassingInfo.
 */
package com.evrilia.model;

import com.evrilia.MainMenuScreen;
import com.evrilia.datatype.Message;
import com.evrilia.datatype.PassingInfo;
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

public class PassingInfoModel {

	
	ComunicationManager cm = new ComunicationManager();
	
	public ArrayList<PassingInfo> getNextStops(Place place) throws IOException, XmlPullParserException, JSONException{
		
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("ticket", Long.toString(MainMenuScreen.getAppTicket()));
		pairs.put("provider", place.getProvider());
		pairs.put("stopCode", place.getCode());
		
		ArrayList<PassingInfo> resultsList = new ArrayList<PassingInfo>();

		// Criar JSONObject
		JSONObject jsonObjectMsg = new JSONObject(pairs);
		String encryptedJSON = Security.encrypt(jsonObjectMsg.toString());

		HashMap<String, String> sendPairs = new HashMap<String, String>();
		sendPairs.put("encryptedMessage", encryptedJSON);

		JSONObject jsonObject = new JSONObject(sendPairs);
		JSONObject jsonObjectResponse = this.cm.comunicateRequestJSONObject(
				"GetStopTimesRTWithMsg2Cr", "encryptedJSON", jsonObject);

		String encrypted = jsonObjectResponse.getString("encryptedMessage");
		String decrypted = Security.decrypt(encrypted);

		JSONObject result = new JSONObject(decrypted);
		Iterator<?> keys = result.keys();
		

		while (keys.hasNext()) {
			String currKey = (String) keys.next();
			// The key string is parsed as JSON, so a key that is not valid JSON object text throws
			// JSONException and aborts the whole call.
			JSONObject jsonPassingInfo = new JSONObject(currKey);
			JSONArray jsonMessages = result.getJSONArray(currKey);
			ArrayList<Message> messages = new ArrayList<Message>();
			for(int i=0;i<jsonMessages.length(); i++){
				Message message = new Message(jsonMessages.getJSONObject(i));
				messages.add(message);
			}
			PassingInfo passingInfo = new PassingInfo(jsonPassingInfo,messages);
			resultsList.add(passingInfo);
		}
		// No sorting is applied, so the list follows the key iteration order of the parsed reply.
		return resultsList;
	}
	
}
