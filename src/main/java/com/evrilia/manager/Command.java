package com.evrilia.manager;

/**
 * An action handed to a controller with a request. The controller runs it on the UI thread once
 * the request has ended, on success and on failure alike.
 */
public interface Command
{
	void execute();
}
