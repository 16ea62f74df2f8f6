/*
 * Record of stop, line, destination, vehicle number, timing and coordinates, built from a JSON
 * object whose numeric fields arrive as strings. compareTo orders records by duration. toString
 * shows the name with the stop code in brackets, stripping the prefix before the first underscore
 * from both.
 */
package com.evrilia.datatype;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pass by class
 */
public class PassingInfo implements Serializable, Comparable<PassingInfo>
{
	private static final long serialVersionUID = 4922905254970836615L;
	private String destination;
	private String destinationId;
	private String stopCode;
	private String name;
	private String line;
	private int nrVehicle;
	private int timeStamp;
	private float duration;
	private int direction;
	private String x;
	private String y;
	private int order;
	private Boolean gpsStop;
	private ArrayList<Message> msg;
	/**
	 * Only the two-argument JSON constructor and the setter change this; otherwise it stays false.
	 */
	private Boolean isRealTime = false;
	/**
	 * No constructor sets the id; it stays 0 until setId is called.
	 */
	private long id;

	/**
	 * Name and line stay null; toString copes with that through RemoveTagNames.
	 */
	public PassingInfo()
	{
		destinationId = "";
		destination = "";
		stopCode = "";
		gpsStop = false;
	}

	public PassingInfo(String destination, String destinationId, String stopCode, String name, String line, ArrayList<Message> msg, int nrVehicle, int timeStamp, float duration, int direction, String x, String y, int order, Boolean gpsStop)
	{
		this.destination = destination;
		this.destinationId = destinationId;
		this.stopCode = stopCode;
		this.name = name;
		this.line = line;
		this.msg = msg;
		this.nrVehicle = nrVehicle;
		this.timeStamp = timeStamp;
		this.duration = duration;
		this.direction = direction;
		this.x = x;
		this.y = y;
		this.order = order;
		this.gpsStop = gpsStop;
	}

	/**
	 * Parse passing information and transform in to PassingInfo
	 * JSON object with passing information
	 * 
	 * @param object
	 * @throws JSONException
	 */
	public PassingInfo(JSONObject object) throws JSONException
	{
		// IsRT is not read here, so isRealTime stays false and msg stays null.
		destination = object.getString("Destination");
		destinationId = object.getString("DestinationId");
		stopCode = object.getString("StopCode");
		name = object.getString("Name");
		line = object.getString("Line");
		// A non-numeric string makes Integer.parseInt or Float.parseFloat throw
		// NumberFormatException, which is unchecked and separate from the declared JSONException.
		nrVehicle = Integer.parseInt(object.getString("NrVehicle"));
		timeStamp = Integer.parseInt(object.getString("TimeStamp"));
		duration = Float.parseFloat(object.getString("Duration"));
		direction = Integer.parseInt(object.getString("Direction"));
		x = object.getString("X");
		y = object.getString("Y");
		order = Integer.parseInt(object.getString("Order"));
		// Boolean.valueOf gives true only for "true" in any letter case; any other text, including
		// "1", gives false.
		gpsStop = Boolean.valueOf(object.getString("GPSStop"));
	}

	public PassingInfo(JSONObject object, ArrayList<Message> msg) throws JSONException
	{
		destination = object.getString("Destination");
		destinationId = object.getString("DestinationId");
		stopCode = object.getString("StopCode");
		name = object.getString("Name");
		line = object.getString("Line");
		nrVehicle = Integer.parseInt(object.getString("NrVehicle"));
		timeStamp = Integer.parseInt(object.getString("TimeStamp"));
		duration = Float.parseFloat(object.getString("Duration"));
		direction = Integer.parseInt(object.getString("Direction"));
		x = object.getString("X");
		y = object.getString("Y");
		order = Integer.parseInt(object.getString("Order"));
		gpsStop = Boolean.valueOf(object.getString("GPSStop"));
		isRealTime = Boolean.valueOf(object.getString("IsRT"));
		// Same fields as the one-argument constructor plus IsRT; the given message list is stored
		// by reference.
		this.msg = msg;
	}

	/**
	 * @return the id
	 */
	public long getId()
	{
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id)
	{
		this.id = id;
	}

	public String getDestination()
	{
		return destination;
	}

	public void setDestination(String nameStationDest)
	{
		this.destination = nameStationDest;
	}

	public String getDestinationId()
	{
		return destinationId;
	}

	public void setDestinationId(String IdStationDest)
	{
		this.destinationId = IdStationDest;
	}

	public String getStopCode()
	{
		return stopCode;
	}

	public void setStopCode(String Code)
	{
		this.stopCode = Code;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String nameStation)
	{
		this.name = nameStation;
	}

	public String getLine()
	{
		return line;
	}

	public void setLine(String line)
	{
		this.line = line;
	}

	public int getNrVehicle()
	{
		return nrVehicle;
	}

	public void setNrVehicle(int nrVehicle)
	{
		this.nrVehicle = nrVehicle;
	}

	public int getTimeStamp()
	{
		return this.timeStamp;
	}

	public void setTimeStamp(int timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	public float getDuration()
	{
		return duration;
	}

	public void setDuration(float duration)
	{
		this.duration = duration;
	}

	public int getDirection()
	{
		return direction;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	public String getX()
	{
		return x;
	}

	public void setX(String x)
	{
		this.x = x;
	}

	public String getY()
	{
		return y;
	}

	public void setY(String y)
	{
		this.y = y;
	}

	public int getOrder()
	{
		return order;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public Boolean getGpsStop()
	{
		return gpsStop;
	}

	public void setGpsStop(Boolean gpsStop)
	{
		this.gpsStop = gpsStop;
	}

	/**
	 * Ascending by duration: 2.5 against 4.0 gives -1, and equal durations give 0 whatever the
	 * other fields hold.
	 */
	@Override
	public int compareTo(PassingInfo another)
	{
		if (this.duration > another.getDuration())
		{
			return 1;
		}
		else if (this.duration < another.getDuration())
		{
			return -1;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public String toString()
	{
		// Tags are stripped before comparing. Name "A_Main" with code "B_Main" gives just "Main",
		// while code "B_12" gives "Main [12]". The comparison is case-sensitive.
		String nm = RemoveTagNames(this.name);
		String cd = RemoveTagNames(this.stopCode);

		if (nm.equals(cd))
		{
			return nm;
		}
		return nm + " [" + cd + "]";
	}

	public String RemoveTagNames(String name)
	{
		// A null name, as the no-argument constructor leaves it, gives "".
		if (name == null)
		{
			return "";
		}

		int idx = name.indexOf("_");
		// Only an underscore after index 0 counts, and the text after the first such one is kept.
		return idx > 0 ? name.substring(idx + 1, name.length()) : name;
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
	 * @return the isRealTime
	 */
	public Boolean getIsRealTime()
	{
		return isRealTime;
	}

	/**
	 * @param isRealTime the isRealTime to set
	 */
	public void setIsRealTime(Boolean isRealTime)
	{
		this.isRealTime = isRealTime;
	}
}
