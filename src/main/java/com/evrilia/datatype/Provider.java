/*
 * A serializable pair of a provider name and its messages, whose toString gives the bare name.
 */
package com.evrilia.datatype;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A transport provider with the service messages that concern it.
 */
public class Provider implements Serializable
{

	private static final long serialVersionUID = 5186788984926571701L;

	protected String name;
	/**
	 * Stored as passed, so getMsg hands back that same list.
	 */
	protected ArrayList<Message> msg;

	public Provider(String name, ArrayList<Message> msg)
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

	@Override
	public String toString()
	{
		return name;
	}
}
