package com.evrilia.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.evrilia.ProjectConfiguration;
import com.evrilia.R;
import com.evrilia.datatype.Request;
import com.evrilia.datatype.Trip;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.InternetOperations;
import com.evrilia.model.TripModel;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Class TripController.
 */
public class TripController {

	/** The trip model. */
	private TripModel tripModel = new TripModel();

	/**
	 * Calculate trip, if error occurs it is passed to the error parameter, and
	 * after it completes it populates the tripsToPopulate.
	 * 
	 * @param request
	 *            the request to send for the calculation
	 * @param tripsToPopulate
	 *            the trips to populate
	 * @param error
	 *            the error
	 * @param command
	 *            the command to execute after it completes
	 * @param context
	 *            the Context from which this method is being called.
	 */
	public void calculateTrip(Request request,
			ArrayList<Trip> tripsToPopulate, ControllerRequestError error,
			Command command, Context context) {
		// Returns at once. tripsToPopulate is replaced on the UI thread only when the task ends
		// without error, and command always runs afterwards.
		new CalculateTripTask(request, tripsToPopulate, error, command, context)
				.execute();
	}

	/**
	 * The Class CalculateTripTask.
	 */
	private class CalculateTripTask extends AsyncTask<Void, Void, Void> {

		/** The trips temporarily kept. */
		private ArrayList<Trip> tripsTemporary = null;

		/** The trips to populate. */
		private ArrayList<Trip> tripsToPopulate = null;

		/** The trip request for which the calculation is asked. */
		private Request request;

		/** The error passable from the task. */
		private ControllerRequestError error;

		/** The command to execute after it completes. */
		private Command command;

		/** The Context from which this method is being called. */
		private Context context;

		/**
		 * Instantiates a new calculate trip task.
		 * 
		 * @param request
		 *            the request
		 * @param tripsToPopulate
		 *            the trips to populate
		 * @param error
		 *            the error
		 * @param command
		 *            the command
		 * @param context
		 *            the Context from which this method is being called.
		 */
		public CalculateTripTask(Request request,
				ArrayList<Trip> tripsToPopulate, ControllerRequestError error,
				Command command, Context context) {
			this.request = request;
			reset();
			this.tripsToPopulate = tripsToPopulate;
			this.error = error;
			this.command = command;
			this.context = context;
			// This runs on the calling thread, before execute(), and only while the shared server
			// address is still null, so an existing value is never replaced.
			if (ProjectConfiguration.serverURL == null) {
				ProjectConfiguration.serverURL = context
						.getString(R.string.server);
			}
		}

		/**
		 * Resets/initializes internal variables.
		 */
		private void reset() {
			tripsTemporary = null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			// On error tripsToPopulate keeps its previous trips. On success it is cleared and
			// refilled in place, keeping the same list reference.
			if (!error.hasError()) {
				tripsToPopulate.clear();
				tripsToPopulate.addAll(tripsTemporary);
			}
			command.execute();
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Clears any earlier outcome on the shared error object, so hasError() in
				// onPostExecute reflects only this run.
				error.reset();
				if (InternetOperations.isOnline(context)) {
					tripsTemporary = tripModel.calculateTrip(request);
					// Only null becomes NoResults; an empty list reaches the screen, which shows
					// its not-found text.
					if (tripsTemporary == null) {
						error
								.setError(ControllerRequestError.TypeOfError.NoResults);
					}
				} else {
					error
							.setError(ControllerRequestError.TypeOfError.InternetConnectionNotFound);
				}
			} catch (SocketException e) {
				// SocketException and SocketTimeoutException are both IOExceptions, so their
				// catches must come before the IOException catch, as Java requires. A timeout maps
				// to TimeoutException, and other socket failures map to
				// InternetConnectionInterrupted.
				error
						.setError(ControllerRequestError.TypeOfError.InternetConnectionInterrupted);
			} catch (SocketTimeoutException e) {
				error
						.setError(ControllerRequestError.TypeOfError.TimeoutException);
			} catch (IOException e) {
				// Any other I/O failure is reported as a missing connection, not as
				// TypeOfError.IOException.
				error
						.setError(ControllerRequestError.TypeOfError.InternetConnectionNotFound);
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
