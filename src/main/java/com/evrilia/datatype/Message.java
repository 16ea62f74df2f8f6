/*
 * Holds a service message parsed from a JSON object and builds its display heading from provider,
 * type and the affected lines or stops. Equality compares only the numeric code.
 */
package com.evrilia.datatype;

import android.content.Context;

import com.evrilia.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable
{

	private static final long serialVersionUID = -4560614537838556418L;
	protected int code;
	protected String type;
	protected String desc;
	protected String provider;
	// Lines affected
	protected String line;
	// Stops affected
	protected String stop;
	protected boolean isAutoShow;

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Message)
		{
			Message p = (Message) o;
			return this.code == p.getCode();
		}
		else
		{
			return false;
		}
	}

	public Message(int code)
	{
		this.code = code;
	}

	public Message(int code, String type, String desc, boolean isAutoShow)
	{
		this.code = code;
		this.type = type;
		this.desc = desc;
		this.isAutoShow = isAutoShow;
	}

	public Message(JSONObject obj) throws JSONException
	{
		this.desc = obj.getString("Message");
		this.code = obj.getInt("Id");
		this.type = obj.getString("TypeOfMsg");
		this.provider = obj.getString("Provider");
		// A "null" string is turned into a Java null here, and the same is done for line and stop;
		// getType tests these fields for null.
		if (this.provider.equals("null"))
		{
			this.provider = null;
		}
		this.line = obj.getString("Line");
		if (this.line.equals("null"))
		{
			this.line = null;
		}

		this.stop = obj.getString("Stop");
		if (this.stop.equals("null"))
		{
			this.stop = null;
		}

		this.isAutoShow = obj.getBoolean("AutoShow");
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public String getProvider()
	{
		return provider;
	}

	public void setProvider(String provider)
	{
		this.provider = provider;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public boolean isAutoShow()
	{
		return isAutoShow;
	}

	/**
	 * Lines are checked before stops. For example, provider P, type T and line "A_12§A_15" give "P
	 * - T: ", then the Lines string, then " 12,15", with the trailing comma cut off. Without a
	 * provider, only the type is returned even when lines or stops are set.
	 */
	public String getType(Context c)
	{
		if (this.provider != null && this.line != null)
		{
			String linecode = "";
			String[] splits = this.line.split("\u00a7");
			for (int k = 0; k < splits.length; k++)
			{
				linecode += RemoveTagNames(splits[k]) + ",";
			}

			return this.provider + " - " + this.type + ": " + c.getString(R.string.Lines) + " " + linecode.substring(0,
					linecode.length() - 1);
		}

		if (this.provider != null && this.stop != null)
		{
			String stopcode = "";
			String[] splits = this.stop.split("\u00a7");
			for (int k = 0; k < splits.length; k++)
			{
				stopcode += RemoveTagNames(splits[k]) + ",";
			}

			return this.provider + " - " + this.type + ": " + c.getString(R.string.Stops) + " " + stopcode.substring(0,
					stopcode.length() - 1);
		}

		return this.provider != null ? (this.provider + " - " + this.type) : this.type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * Drops everything up to and including the first underscore, but only when that underscore is
	 * past index 0: "A_B_C" gives "B_C", while "_x" stays "_x".
	 */
	public String RemoveTagNames(String name)
	{
		int idx = name.indexOf("_");
		return idx > 0 ? name.substring(idx + 1, name.length()) : name;
	}

}
