/*
 * Runs the user login and the start-message fetch off the main thread. Each runs through an
 * AsyncTask that calls the shared UserModel in doInBackground and reports back through a
 * ControllerRequestError and Command supplied by the caller. The error object is reset at the
 * start of each background run, and it is set to one TypeOfError when the device is offline or a
 * call fails. Command.execute then runs on the main thread in onPostExecute whether or not an
 * error was set, so callers read the error inside their command.
 */
package com.evrilia.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.evrilia.ProjectConfiguration;
import com.evrilia.R;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.InternetOperations;
import com.evrilia.model.UserModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class UserController
{

	/**
	 * Both task kinds call into this one instance, created with the controller.
	 */
	private UserModel userModel;

	public UserController()
	{
		super();
		this.userModel = new UserModel();
	}

	private class LoginTask extends AsyncTask<Void, Void, Void>
	{
		private String username;
		private String password;
		private Command command;
		private ControllerRequestError error;
		private Context context;

		public LoginTask(String username, String password, ControllerRequestError error, Command command, Context context)
		{
			this.username = username;
			this.password = password;
			this.error = error;
			this.command = command;
			this.context = context;

			// Runs on the caller's thread before execute, so the global server address is already
			// set from the string resource when doInBackground starts; an address set earlier is
			// kept.
			if (ProjectConfiguration.serverURL == null)
			{
				ProjectConfiguration.serverURL = context.getString(R.string.server);
			}
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result)
		{
			command.execute();
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{

				// Cleared first so an error left on the same object by an earlier request does not
				// survive a successful one.
				error.reset();
				if (InternetOperations.isOnline(context))
				{
					// A false result without an exception is reported as NoResults.
					if (!userModel.login(this.username, this.password))
					{
						error.setError(ControllerRequestError.TypeOfError.NoResults);

					}
				}
				else
				{
					error.setError(ControllerRequestError.TypeOfError.InternetConnectionNotFound);
				}

			}
			catch (IOException e)
			{
				error.setError(ControllerRequestError.TypeOfError.IOException);

			}
			catch (XmlPullParserException e)
			{
				error.setError(ControllerRequestError.TypeOfError.XmlPullParserException);
			}
			catch (JSONException e)
			{
				error.setError(ControllerRequestError.TypeOfError.JSONException);
			}
			catch (Exception e)
			{
				// Any exception not matched by the clauses above maps to the generic Exception
				// type.
				error.setError(ControllerRequestError.TypeOfError.Exception);
			}
			return null;
		}
	}

	public void login(String username, String password, ControllerRequestError error, Command command,
			Context context)
	{
		new LoginTask(username, password, error, command, context).execute();

	}

	private class getStartMessagesTask extends AsyncTask<Void, Void, Void>
	{
		private ArrayList<String> arrayToPopulate;
		private ArrayList<String> temporaryArray;
		private Command command;
		private ControllerRequestError error;
		private Context context;
		private String version;
		private String oldTicket;

		public getStartMessagesTask(String version, ArrayList<String> arrayToPopulate, String oldTicket,
				ControllerRequestError error, Command command, Context context)
		{
			this.version = version;
			this.oldTicket = oldTicket;
			this.arrayToPopulate = arrayToPopulate;
			// Stays null until the background run fills it, and is only filled when the device is
			// online.
			this.temporaryArray = null;
			this.error = error;
			this.command = command;
			this.context = context;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result)
		{
			// The caller's list is replaced on the main thread and only on success; offline or on
			// failure it keeps its old contents, and the still-null temporary list is never read.
			if (!error.hasError())
			{
				this.arrayToPopulate.clear();
				this.arrayToPopulate.addAll(this.temporaryArray);
			}

			this.command.execute();
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				error.reset();

				if (InternetOperations.isOnline(context))
				{
					this.temporaryArray = new ArrayList<String>();
					// The list gets exactly one string: the model's answer for this version and
					// ticket.
					this.temporaryArray.add(userModel.getStartMessage(version, oldTicket));
				}
				else
				{
					error.setError(ControllerRequestError.TypeOfError.InternetConnectionNotFound);
				}
			}
			catch (Exception e)
			{
				error.setError(ControllerRequestError.TypeOfError.Exception);
			}
			return null;
		}
	}

	public void getStartMessages(String version, ArrayList<String> arrayToPopulate, String oldTicket,
			ControllerRequestError error, Command command, Context context)
	{
		new getStartMessagesTask(version, arrayToPopulate, oldTicket, error, command, context).execute();
	}

}
