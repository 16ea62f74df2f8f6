package com.evrilia.manager;

import android.util.Xml;

import com.evrilia.ProjectConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Talks to the server's web service: each method is a form POST of one JSON parameter to
 * serverURL/method, answered by an XML document whose single element holds the JSON reply.
 */
public class ComunicationManager
{
	/** Connect and read timeout, in milliseconds. */
	private static final int TIMEOUT = 15000;

	/**
	 * Sends json under paramName to the server method and returns the JSON it answers.
	 */
	public JSONObject comunicateRequestJSONObject(String method, String paramName, JSONObject json)
			throws IOException, XmlPullParserException, JSONException
	{
		return new JSONObject(comunicateRequest(method, paramName, json));
	}

	/**
	 * Sends json under paramName to the server method and returns the text of the answer's
	 * element. An HTTP error is an IOException; an answer that is not XML is an
	 * XmlPullParserException.
	 */
	public String comunicateRequest(String method, String paramName, JSONObject json)
			throws IOException, XmlPullParserException, JSONException
	{
		byte[] body = (paramName + "=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(ProjectConfiguration.serverURL + "/" + method)
				.openConnection();
		try
		{
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setFixedLengthStreamingMode(body.length);

			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			int status = connection.getResponseCode();
			if (status < 200 || status > 299)
			{
				throw new IOException("Server answered " + status + " to " + method);
			}

			InputStream in = connection.getInputStream();
			try
			{
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				parser.nextTag();
				return parser.nextText();
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			connection.disconnect();
		}
	}
}
