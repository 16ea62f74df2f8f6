package com.evrilia.manager;

/**
 * A Command that hands a request's end back to the screen that made the request.
 * 
 * @param <T>
 *            the type of the screen
 */
public abstract class PostControllerRequestCommand<T> implements Command
{
	/** The screen whose post-request method execute calls. */
	protected T activity;

	public PostControllerRequestCommand(T activity)
	{
		this.activity = activity;
	}
}
