package com.evrilia.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.evrilia.ProjectConfiguration;
import com.evrilia.R;
import com.evrilia.datatype.Provider;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.InternetOperations;
import com.evrilia.model.ProviderModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Class ProviderController.
 */
public class ProviderController {

	/** The provider model. */
	private ProviderModel providerModel = new ProviderModel();

	/**
	 * Gets the all providers and after it is executed it populates the
	 * providersToPopulate.
	 * 
	 * @param providersToPopulate
	 *            the providers to populate
	 * @param error
	 *            the error
	 * @param command
	 *            the command to execute after it is done
	 * @param context
	 *            the Context from which this method is being called.
	 */
	public void getAllProviders(ArrayList<Provider> providersToPopulate,
			ControllerRequestError error, Command command, Context context) {
		// A new task is made per call, since an AsyncTask runs only once. providersToPopulate
		// changes later on the UI thread, and command runs after that whether or not an error was
		// set.
		new GetAllProvidersTask(providersToPopulate, error, command, context)
				.execute();
	}

	/**
	 * The Class GetAllProvidersTask.
	 */
	private class GetAllProvidersTask extends AsyncTask<Void, Void, Void> {

		/** The providers temporarily kept. */
		private ArrayList<Provider> providersTemporary = null;

		/** The providers to populate. */
		private ArrayList<Provider> providersToPopulate;

		/** The error passable from the task. */
		private ControllerRequestError error;

		/** The command to execute after it completes. */
		private Command command;

		/** The Context from which this method is being called. */
		private Context context;

		/**
		 * Instantiates a new gets the all providers task.
		 * 
		 * @param providersToPopulate
		 *            the providers to populate
		 * @param error
		 *            the error
		 * @param command
		 *            the command
		 * @param context
		 *            the Context from which this method is being called.
		 */
		public GetAllProvidersTask(ArrayList<Provider> providersToPopulate,
				ControllerRequestError error, Command command, Context context) {
			reset();
			this.providersToPopulate = providersToPopulate;
			this.error = error;
			this.command = command;
			this.context = context;
			// This runs in the constructor, on the calling thread, before execute() starts the
			// background request. It fills the shared server address only while it is still null.
			if (ProjectConfiguration.serverURL == null) {
				ProjectConfiguration.serverURL = context
						.getString(R.string.server);
			}
		}

		/**
		 * Resets/initializes internal variables.
		 */
		private void reset() {
			providersTemporary = null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void v) {
			// On error providersToPopulate keeps its old contents. On success it is cleared and
			// refilled in place.
			if (!error.hasError()) {
				providersToPopulate.clear();
				providersToPopulate.addAll(providersTemporary);
			}
			command.execute();
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Clears any earlier outcome on the shared error object, so hasError() reflects
				// this run only.
				error.reset();
				if (InternetOperations.isOnline(context)) {
					providersTemporary = providerModel.getAllProviders();
					// Null and empty both map to NoResults, so success always means at least one
					// provider.
					if (providersTemporary == null
							|| providersTemporary.size() <= 0) {
						error
								.setError(ControllerRequestError.TypeOfError.NoResults);
					}
				} else {
					error
							.setError(ControllerRequestError.TypeOfError.InternetConnectionNotFound);
				}
			} catch (IOException e) {
				error.setError(ControllerRequestError.TypeOfError.IOException);
			} catch (XmlPullParserException e) {
				error
						.setError(ControllerRequestError.TypeOfError.XmlPullParserException);
			} catch (JSONException e) {
				error.setError(ControllerRequestError.TypeOfError.JSONException);
			} catch (Exception e) {
				error.setError(ControllerRequestError.TypeOfError.Exception);
			}
			return null;
		}

	}

}
