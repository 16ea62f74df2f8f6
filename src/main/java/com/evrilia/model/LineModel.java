/*
 * Fetches the lines of one transport provider, each with its attached messages. The provider name
 * passes through Security.encrypt and goes to GetAllLinesByProviderWithMsg2Cr through the
 * ComunicationManager. The decrypted reply is a JSON object whose keys are line names and whose
 * values are arrays of message objects. Each pair becomes a Line, and the list is returned sorted
 * by name.
 */
package com.evrilia.model;

import com.evrilia.datatype.Line;
import com.evrilia.datatype.Message;
import com.evrilia.datatype.Provider;
import com.evrilia.manager.ComunicationManager;
import com.evrilia.manager.Security;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class LineModel {

	ComunicationManager cm = new ComunicationManager();

	public ArrayList<Line> getLinesByProvider(Provider provider)
			throws JSONException, IOException, XmlPullParserException {
		ArrayList<Line> resultList = new ArrayList<Line>();

		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("provider", provider.getName());
		JSONObject jsonObjectMsg = new JSONObject(pairs);
		String encryptedJSON = Security.encrypt(jsonObjectMsg.toString());
		HashMap<String, String> sendPairs = new HashMap<String, String>();
		sendPairs.put("encryptedMessage", encryptedJSON);

		JSONObject jsonObject = new JSONObject(sendPairs);
		JSONObject jsonObjectResponse = this.cm.comunicateRequestJSONObject(
				"GetAllLinesByProviderWithMsg2Cr", "encryptedJSON", jsonObject);

		String reponseEncrypted = jsonObjectResponse
				.getString("encryptedMessage");
		String decryptedJSON = Security.decrypt(reponseEncrypted);

		JSONObject result = new JSONObject(decryptedJSON);
		// Each key is a line name and its value must be an array. Otherwise getJSONArray throws
		// JSONException and no list is returned.
		Iterator<String> iterator = result.keys();

		while (iterator.hasNext()) {
			String key = iterator.next();
			JSONArray array = result.getJSONArray(key);
			ArrayList<Message> messages = new ArrayList<Message>();
			for(int i=0; i<array.length();i++){
				Message message = new Message(array.getJSONObject(i));
				messages.add(message);
			}
			Line line = new Line(key,messages);
			resultList.add(line);			
		}
		
		// Sorting by name makes the result independent of the key iteration order, so lines "B"
		// and "A" come back as A, B.
		Collections.sort(resultList, new Comparator<Line>(){
		    public int compare(Line o1, Line o2) {
		        return o1.getName().compareTo(o2.getName());
		    }
		});

		return resultList;

	}

}
