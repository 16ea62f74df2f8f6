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

	/**
	 * Hands the request's end to another screen: the one recreated after a rotation takes over a
	 * request still loading.
	 */
	public PostControllerRequestCommand<T> setActivity(T activity)
	{
		this.activity = activity;
		return this;
	}
}
