package com.evrilia.manager;

import com.evrilia.datatype.Place;
import com.evrilia.exceptions.QRCodeSintaxeException;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeManager
{
	/**
	 * Reads a scanned code that holds a place's JSON, as the server sends places.
	 * 
	 * @throws QRCodeSintaxeException
	 *             when the text is not such a place
	 */
	public static Place parseQRCode(String text) throws QRCodeSintaxeException
	{
		try
		{
			return new Place(new JSONObject(text));
		}
		catch (JSONException | IndexOutOfBoundsException e)
		{
			// IndexOutOfBounds: a "Type" outside Place.TypeOfPlace.
			throw new QRCodeSintaxeException();
		}
	}
}
