/*
 * Place with a user-chosen display name, which takes part in equality and is added to the JSON
 * form under the key customName.
 */
package com.evrilia.datatype;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritePlace extends Place
{

	private static final long serialVersionUID = -4560614537838556418L;

	private String customName;

	/**
	 * Equal only to another FavoritePlace whose Place fields match and whose customName is equal;
	 * a plain Place never passes the instanceof test here.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof FavoritePlace)
		{
			FavoritePlace p = (FavoritePlace) o;
			return super.equals(p) && this.customName.equals(p.getCustomName());
		}
		else
		{
			return false;
		}
	}

	public FavoritePlace(String name, String customName)
	{
		super(name);
		this.customName = customName;
	}

	/**
	 * Copies the place's fields but not its message list, and uses its name as the custom name.
	 */
	public FavoritePlace(Place place)
	{
		super(place.name, place.code, place.type, place.coordX, place.coordY, place.provider);
		this.customName = place.name;
	}

	public FavoritePlace(String name, String customName, String code, TypeOfPlace type, double x, double y,
			String provider)
	{
		super(name, code, type, x, y, provider);
		this.customName = customName;
	}

	public FavoritePlace(String customName, String code, TypeOfPlace type, double x, double y, String provider)
	{
		super(code, type, x, y, provider);
		this.customName = customName;
	}

	/**
	 * Place fields come from the JSON object; the custom name is passed in separately.
	 */
	public FavoritePlace(JSONObject obj, String customName) throws JSONException
	{
		super(obj);
		this.customName = customName;
	}

	public String getCustomName()
	{
		return customName;
	}

	public void setCustomName(String customName)
	{
		this.customName = customName;
	}

	@Override
	public JSONObject toJSONObject() throws JSONException
	{
		JSONObject obj = super.toJSONObject();
		obj.accumulate("customName", this.customName);
		return obj;
	}
}
