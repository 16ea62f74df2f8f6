/*
 * Describes a location by name, code, type, coordinates and provider, read from and written to
 * JSON. Equality covers name, code, type and provider, and the display string is chosen by type.
 * TypeOfPlace is stored as its ordinal, so the JSON constructors, toJSONObject and equals all
 * depend on the enum's declaration order.
 */
package com.evrilia.datatype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Serializable
{

	private static final long serialVersionUID = -4560614537838556418L;

	protected String name;
	protected String code;
	protected TypeOfPlace type;
	protected double coordX;
	protected double coordY;
	protected String provider;
	/**
	 * Set only by the two-argument JSON constructor and setMsg; not part of equality, hashing or
	 * the JSON output.
	 */
	protected ArrayList<Message> msg;

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Place)
		{
			Place p = (Place) o;
			// Coordinates and messages are ignored. name, code and provider may be null (places
			// made from a name and coordinates have no code or provider).
			return Objects.equals(this.name, p.getName()) && Objects.equals(this.code, p.getCode()) && this.type.ordinal() == p.getType().ordinal() && Objects.equals(this.provider, p.getProvider());
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		// From the same fields as equals, so equal places hash alike.
		return Objects.hash(this.name, this.code, this.type, this.provider);
	}

	// the type of the place will be set to "PointOfInterest"
	public Place(String name)
	{
		this.name = name;
		this.type = TypeOfPlace.PointOfInterest;
	}

	public Place(String name, String code, TypeOfPlace type, double coordx, double coordy, String provider)
	{
		this.name = name;
		this.code = code;
		this.type = type;
		this.coordX = coordx;
		this.coordY = coordy;
		this.provider = provider;
	}

	/**
	 * Leaves name null; toString then treats it as empty.
	 */
	public Place(String code, TypeOfPlace type, double coordx, double coordy, String provider)
	{
		this.code = code;
		this.type = type;
		this.coordX = coordx;
		this.coordY = coordy;
		this.provider = provider;
	}

	public Place(JSONObject obj, ArrayList<Message> msg) throws JSONException
	{
		this.name = obj.getString("Name");
		this.code = obj.getString("Code");
		// The integer indexes TypeOfPlace in declaration order, so 1 gives Stop; a value outside 0
		// to 3 throws ArrayIndexOutOfBoundsException.
		this.type = TypeOfPlace.values()[obj.getInt("Type")];
		this.coordX = obj.getDouble("CoordX");
		this.coordY = obj.getDouble("CoordY");
		this.provider = obj.getString("Provider");
		this.msg = msg;
	}

	public Place(JSONObject obj) throws JSONException
	{
		this.name = obj.getString("Name");
		this.code = obj.getString("Code");
		this.type = TypeOfPlace.values()[obj.getInt("Type")];
		this.coordX = obj.getDouble("CoordX");
		this.coordY = obj.getDouble("CoordY");
		this.provider = obj.getString("Provider");
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public TypeOfPlace getType()
	{
		return type;
	}

	public void setType(TypeOfPlace type)
	{
		this.type = type;
	}

	public double getCoordX()
	{
		return coordX;
	}

	public void setCoordX(double coordX)
	{
		this.coordX = coordX;
	}

	public double getCoordY()
	{
		return coordY;
	}

	public void setCoordY(double coordY)
	{
		this.coordY = coordY;
	}

	public String getProvider()
	{
		return provider;
	}

	public void setProvider(String provider)
	{
		this.provider = provider;
	}

	public JSONObject toJSONObject() throws JSONException
	{
		// Writes lower-case keys and the type's ordinal, while the JSON constructors read
		// capitalised keys such as Name and CoordX.
		JSONObject obj = new JSONObject();
		obj.accumulate("name", this.name);
		obj.accumulate("code", this.code);
		obj.accumulate("type", this.type.ordinal());
		obj.accumulate("coordX", this.coordX);
		obj.accumulate("coordY", this.coordY);
		obj.accumulate("provider", this.provider);
		return obj;
	}

	public String RemoveTagNames(String name)
	{

		if (name == null)
		{
			return "";
		}

		// Keeps the text after the first underscore, but only if that underscore is past index 0.
		int idx = name.indexOf("_");
		return idx > 0 ? name.substring(idx + 1, name.length()) : name;
	}

	@Override
	public String toString()
	{

		String nm = RemoveTagNames(this.name);
		String cd = RemoveTagNames(this.code);

		if (this.type == TypeOfPlace.Stop)
		{

			if (!nm.isEmpty())
			{
				// Capitalises the first letter of stop names and codes; an empty one stays empty.
				nm = nm.substring(0, 1).toUpperCase() + nm.substring(1, nm.length());
			}

			if (!cd.isEmpty())
			{
				cd = cd.substring(0, 1).toUpperCase() + cd.substring(1, cd.length());
			}
		}

		// For a stop, a name and code that differ only in case show once. Name "a_main" with code
		// "b_MAIN" gives "Main", while code "b_m1" gives "Main [M1]".
		if (this.type == TypeOfPlace.Stop && !nm.toLowerCase().equals(cd.toLowerCase()))
		{
			return nm + " [" + cd + "]";
		}
		else if (this.type != TypeOfPlace.PointOfInterest && this.type != TypeOfPlace.Stop)
		{
			// GPSCoordinates and Event places show their coordinates instead of a name, for
			// example "51.2, 4.4".
			return this.coordX + ", " + this.coordY;
		}
		else
		{
			return nm;
		}
	}

	/**
	 * @return the msg
	 */
	public ArrayList<Message> getMsg()
	{
		return msg;
	}

	/**
	 * @param msg the msg to set
	 */
	public void setMsg(ArrayList<Message> msg)
	{
		this.msg = msg;
	}

	/**
	 * Adding a value at the end keeps stored ordinals valid; inserting or reordering values
	 * changes what saved numbers map to.
	 */
	public enum TypeOfPlace
	{
		GPSCoordinates, Stop, PointOfInterest, Event
	}
}
