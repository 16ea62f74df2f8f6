/*
 * Lists every transport provider together with its messages. The request carries no parameters, so
 * only the Security.encrypt output for an empty payload is sent to GetAllProvidersNameWithMsgCr.
 * The decrypted reply is a JSON object keyed by provider name, with each value an array of message
 * objects. The resulting Provider list is sorted by name.
 */
package com.evrilia.model;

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

public class ProviderModel {

	ComunicationManager cm = new ComunicationManager();

	public ArrayList<Provider> getAllProviders() throws IOException,
			XmlPullParserException, JSONException {

		ArrayList<Provider> resultList = new ArrayList<Provider>();

		String encryptedJSON = Security.encrypt("");
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("encryptedMessage", encryptedJSON);
		JSONObject jsonObject = new JSONObject(pairs);
		JSONObject jsonObjectResponse = this.cm.comunicateRequestJSONObject(
				"GetAllProvidersNameWithMsgCr", "encryptedJSON", jsonObject);

		String reponseEncrypted = jsonObjectResponse.getString("encryptedMessage");
		String decryptedJSON = Security.decrypt(reponseEncrypted);
		JSONObject result = new JSONObject(decryptedJSON);
		Iterator<String> iterator = result.keys();
		

		while (iterator.hasNext()) {
			String key = iterator.next();
			// A key whose value is not an array makes getJSONArray throw JSONException, so one bad
			// entry fails the whole call.
			JSONArray array = result.getJSONArray(key);
			ArrayList<Message> messages = new ArrayList<Message>();
			for(int i=0; i<array.length();i++){
				Message message = new Message(array.getJSONObject(i));
				messages.add(message);
			}
			Provider provider = new Provider(key,messages);
			resultList.add(provider);
		}
		
		// compareTo is case sensitive, so for example "Zeta" sorts before "alpha".
		Collections.sort(resultList, new Comparator<Provider>(){
		    public int compare(Provider o1, Provider o2) {
		        return o1.getName().compareTo(o2.getName());}
		});

		return resultList;
	}
	
}
