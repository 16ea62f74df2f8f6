/*
 * Tells the server that a set of message ids has been read, without blocking the caller.
 * ReadMessages builds and wraps the request on the calling thread. It then hands the request to an
 * AsyncTask whose background step sends it to ReadMessageCr and ignores the reply.
 */
package com.evrilia.model;

import android.os.AsyncTask;

import com.evrilia.MainMenuScreen;
import com.evrilia.manager.ComunicationManager;
import com.evrilia.manager.Security;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class MessageModel {

	ComunicationManager cm = new ComunicationManager();

	public void ReadMessages(int[] msgIds) throws IOException,
			XmlPullParserException, JSONException {

		HashMap<String, String> pairs = new HashMap<String, String>();

		pairs.put("ticket", String.valueOf(MainMenuScreen.getAppTicket()));
		// Arrays.toString sends the ids as one string, so {4, 7} becomes "[4, 7]".
		pairs.put("msgIds", Arrays.toString(msgIds));

		JSONObject jsonObjectMsg = new JSONObject(pairs);
		String encryptedJSON = Security.encrypt(jsonObjectMsg.toString());

		HashMap<String, String> sendPairs = new HashMap<String, String>();
		sendPairs.put("encryptedMessage", encryptedJSON);		
		
		new ReadMessagesTask().execute(sendPairs);
	}
	
	private class ReadMessagesTask extends AsyncTask<HashMap<String, String>, Void, Void>{

		@Override
		protected Void doInBackground(HashMap<String, String>... requests) {
			// Failures are only printed here. The caller of ReadMessages has already returned and
			// is never told.
			try {
				MessageModel.this.cm.comunicateRequest("ReadMessageCr", "encryptedJSON", new JSONObject(requests[0]));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}

}
