package com.evrilia.manager;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Payload encryption shared with the server, password hashing and the stored user credentials.
 */
public class Security
{
	/** The AES key of the payloads; the server holds the same 16 bytes. */
	private static final String KEY = "evrilia-payload!";

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * @return text encrypted with AES under KEY, in Base64 without line breaks.
	 */
	public static String encrypt(String text) throws IOException
	{
		try
		{
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * Reverses encrypt. Text that was not encrypted under KEY is an IOException.
	 */
	public static String decrypt(String text) throws IOException
	{
		try
		{
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * @return the lower-case hexadecimal MD5 of the text's UTF-8 bytes.
	 */
	public static String MD5Calculator(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
			{
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}
		catch (GeneralSecurityException | UnsupportedEncodingException e)
		{
			// MD5 and UTF-8 are always present.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Keeps the accepted credentials in the default shared preferences.
	 */
	public static void setUserCredentials(Context context, String username, String password)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("username", username)
				.putString("password", password).commit();
	}
}
