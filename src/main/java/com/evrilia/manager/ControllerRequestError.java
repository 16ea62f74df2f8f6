package com.evrilia.manager;

import android.content.Context;

import com.evrilia.R;

/**
 * Holds the outcome of one controller request. The controller sets it on its background thread,
 * and the screen reads it on the UI thread once the request's Command runs.
 */
public class ControllerRequestError
{
	private Context context;

	/** Null while there is no error. Volatile, as it is written and read on different threads. */
	private volatile TypeOfError error;

	public ControllerRequestError(Context context)
	{
		this.context = context;
	}

	public void reset()
	{
		this.error = null;
	}

	public void setError(TypeOfError error)
	{
		this.error = error;
	}

	public boolean hasError()
	{
		return this.error != null;
	}

	public TypeOfError getError()
	{
		return this.error;
	}

	/**
	 * @return the text to show the user for the current error, or "" when there is none.
	 */
	public String getErrorMessageToUser()
	{
		TypeOfError current = this.error;
		if (current == null)
		{
			return "";
		}
		switch (current)
		{
			case NoResults:
				return context.getString(R.string.noResultsFoundError);
			case InternetConnectionNotFound:
				return context.getString(R.string.internetConnectionNotFoundError);
			case InternetConnectionInterrupted:
				return context.getString(R.string.internetConnectionInterruptedError);
			case TimeoutException:
				return context.getString(R.string.timeoutError);
			case IOException:
				return context.getString(R.string.serverCommunicationError);
			case XmlPullParserException:
			case JSONException:
				return context.getString(R.string.serverAnswerError);
			default:
				return context.getString(R.string.generalError);
		}
	}

	public enum TypeOfError
	{
		NoResults, InternetConnectionNotFound, InternetConnectionInterrupted, TimeoutException, IOException,
		XmlPullParserException, JSONException, Exception
	}
}
