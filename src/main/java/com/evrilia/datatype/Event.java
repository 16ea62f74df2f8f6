package com.evrilia.datatype;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sessions are stored as Dates. Start and end dates stay as the raw strings received.
 */
public class Event
{

	private String Name;
	private String Details;
	private String Url;
	private String ImageUrl;
	private String StartDate;
	private String EndDate;
	private String LocationX;
	private String LocationY;
	private ArrayList<Date> Sessions;
	private String Venue;

	public Event(String name, String details, String url, String imageUrl, String startDate, String endDate,
			String venue, String locationX, String locationY, ArrayList<Date> sessions)
	{
		setName(name);
		setDetails(details);
		setUrl(url);
		setImageUrl(imageUrl);
		setStartDate(startDate);
		setEndDate(endDate);
		setVenue(venue);
		setLocationX(locationX);
		setLocationY(locationY);
		setSessions(sessions);
	}

	/**
	 * Venue stays null with this constructor. Sessions starts empty, so addSession works at once.
	 */
	public Event(String name, String details, String url, String imageUrl, String startDate, String endDate,
			String venue, String locationX, String locationY)
	{
		setName(name);
		setDetails(details);
		setUrl(url);
		setImageUrl(imageUrl);
		setStartDate(startDate);
		setEndDate(endDate);
		setLocationX(locationX);
		setLocationY(locationY);
		setSessions(new ArrayList<Date>());
	}

	/**
	 * FirstSession and LastSession are kept unparsed as start and end date. Only Sessions is
	 * converted.
	 */
	public Event(JSONObject event) throws JSONException, ParseException
	{

		setName(event.getString("Name"));
		setDetails(event.getString("Details"));
		setUrl(event.getString("Url"));
		setImageUrl(event.getString("ImageUrl"));
		setStartDate(event.getString("FirstSession"));
		setEndDate(event.getString("LastSession"));
		setVenue(event.getString("Venue"));
		setLocationX(event.getString("CoordX"));
		setLocationY(event.getString("CoordY"));
		ArrayList<Date> sessions = new ArrayList<Date>();

		JSONArray sessionArray = event.getJSONArray("Sessions");

		for (int j = 0; j < sessionArray.length(); j++)
		{
			String time = sessionArray.getJSONObject(j).getString("SessionDate");
			// the milliseconds are the part between the parentheses
			String timeinmillis = time.substring(time.indexOf("(") + 1, time.indexOf(")"));
			Date date = new Date(Long.parseLong(timeinmillis));
			sessions.add(date);

		}
		setSessions(sessions);
	}

	/**
	 * Every field, Sessions included, stays null.
	 */
	public Event()
	{

	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return Name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.Name = name;
	}

	/**
	 * @return the details
	 */
	public String getDetails()
	{
		return Details;
	}

	/**
	 * @param details the details to set
	 */
	public void setDetails(String details)
	{
		this.Details = details;
	}

	/**
	 * @return the url
	 */
	public String getUrl()
	{
		return Url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url)
	{
		this.Url = url;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl()
	{
		return ImageUrl;
	}

	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl)
	{
		this.ImageUrl = imageUrl;
	}

	/**
	 * @return the startDate
	 */
	public String getStartDate()
	{
		return StartDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(String startDate)
	{
		this.StartDate = startDate;
	}

	/**
	 * @return the endDate
	 */
	public String getEndDate()
	{
		return EndDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(String endDate)
	{
		this.EndDate = endDate;
	}

	/**
	 * @return the locationX
	 */
	public String getLocationX()
	{
		return LocationX;
	}

	/**
	 * @param locationX the locationX to set
	 */
	public void setLocationX(String locationX)
	{
		this.LocationX = locationX;
	}

	/**
	 * @return the locationY
	 */
	public String getLocationY()
	{
		return LocationY;
	}

	/**
	 * @param locationY the locationY to set
	 */
	public void setLocationY(String locationY)
	{
		this.LocationY = locationY;
	}

	/**
	 * @return the sessions
	 */
	public ArrayList<Date> getSessions()
	{
		return Sessions;
	}

	/**
	 * @param sessions the sessions to set
	 */
	public void setSessions(ArrayList<Date> sessions)
	{
		this.Sessions = sessions;
	}

	/**
	 * @param date the date to add
	 */
	public void addSession(Date date)
	{
		this.Sessions.add(date);
	}

	public String getSessionsString()
	{
		// Sorts the stored list in place, so the order seen through getSessions changes too.
		Collections.sort(Sessions);
		String result = "";
		for (Date date : Sessions)
		{

			// Locale.US keeps the digits ASCII whatever the device locale is. Times use the
			// device's default time zone.
			SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
			result += f.format(date) + "\n";
		}
		// No sessions gives "".
		if (result.isEmpty())
		{
			return result;
		}
		// Drops the trailing newline, e.g. "05-10-2012 20:00\n06-10-2012 21:30".
		return result.substring(0, result.length() - 1);
	}

	public String getVenue()
	{
		return Venue;
	}

	public void setVenue(String venue)
	{
		this.Venue = venue;
	}
}
