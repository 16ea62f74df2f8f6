package com.evrilia.datatype;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A provider's line with the service messages that concern it. The name carries the provider's
 * tag before the first underscore (e.g. "STCP_205").
 */
public class Line implements Serializable
{

	private static final long serialVersionUID = -6765498737044614066L;

	protected String name;
	protected ArrayList<Message> msg;

	public Line(String name, ArrayList<Message> msg)
	{
		this.name = name;
		this.msg = msg;
	}

	public String getName()
	{
		return name;
	}

	public ArrayList<Message> getMsg()
	{
		return msg;
	}

	/**
	 * The name without its provider tag, through Place's helper.
	 */
	@Override
	public String toString()
	{
		return new Place(name).RemoveTagNames(name);
	}
}
