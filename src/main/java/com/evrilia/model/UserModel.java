/*
 * Handles the user's session with the server: checking credentials and fetching the start messages
 * together with a fresh app ticket. The two methods use different wire formats. login sends its
 * fields without Security.encrypt under "jsonUserCredentials", while getStartMessage wraps them
 * with Security.encrypt under "encryptedJSON".
 */
package com.evrilia.model;

import com.evrilia.manager.ComunicationManager;
import com.evrilia.manager.Security;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class UserModel {

	ComunicationManager cm = new ComunicationManager();

	public UserModel() {		
	}
	
	/**Check user credentials at the server*/
	public Boolean login(String username, String pw) throws JSONException,
			IOException, XmlPullParserException {
		boolean res;

		// Only the MD5Calculator digest of the password is sent, not the typed text.
		String md5Password = Security.MD5Calculator(pw);

		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("username", username);
		pairs.put("password", md5Password);

		JSONObject jsonObjectComunicate = new JSONObject(pairs);
		JSONObject jsonObject = this.cm.comunicateRequestJSONObject("Login",
				"jsonUserCredentials", jsonObjectComunicate);

		int resultKey = jsonObject.getInt("result");

		// Any non-negative result counts as success, so 0 or 5 give true and -1 gives false. A
		// missing "result" key throws JSONException.
		if (resultKey >= 0) {
			res = true;
		} else {
			res = false;
		}

		return res;

	}

	/**Get the start message from the server($result and ticket)*/
	public String getStartMessage(String version, String ticket)
			throws IOException, XmlPullParserException, JSONException {

		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("version", version);
		pairs.put("ticket", ticket);

		JSONObject jsonObjectMsg = new JSONObject(pairs);
		String encryptedJSON = Security.encrypt(jsonObjectMsg.toString());

		HashMap<String, String> sendPairs = new HashMap<String, String>();
		sendPairs.put("encryptedMessage", encryptedJSON);

		JSONObject jsonObjectComunicate = new JSONObject(sendPairs);

		JSONObject jsonObjectResponse = this.cm.comunicateRequestJSONObject(
				"GetAndroidStartMessagesCr", "encryptedJSON",
				jsonObjectComunicate);

		String reponseEncrypted = jsonObjectResponse
				.getString("encryptedMessage");
		String decryptedJSON = Security.decrypt(reponseEncrypted);

		JSONObject jsonObjectResult = new JSONObject(decryptedJSON);

		String stringMessages = jsonObjectResult.getString("result");
		String newAppTicket = jsonObjectResult.getString("ticket");

		// The two parts are joined with "§", so a caller splits on it: ticket "42" and result
		// "hello" give "42§hello".
		return newAppTicket + "§" + stringMessages;
	}

}
