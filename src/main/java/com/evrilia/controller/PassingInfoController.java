package com.evrilia.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.evrilia.ProjectConfiguration;
import com.evrilia.R;
import com.evrilia.datatype.PassingInfo;
import com.evrilia.datatype.Place;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.ControllerRequestError.TypeOfError;
import com.evrilia.manager.InternetOperations;
import com.evrilia.model.PassingInfoModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Controller that handles some logic regarding the PassingInfo.
 */
public class PassingInfoController {

	private PassingInfoModel passingInfoModel;

	public PassingInfoController() {
		passingInfoModel = new PassingInfoModel();
	}

	/**
	 * Get Passing Info by Place asynchronously.
	 * 
	 * @param place
	 *            The place used to request the next stops.
	 * @param passingInfoToPopulate
	 *            The pass infos to get the data after it is fetched and returned by
	 *            the model.
	 * @param error
	 *            The error to store the results of the request call.
	 * @param command
	 *            A command object that will be executed at the onPostExecute
	 *            function.
	 * @param context
	 *            The calling context that can be used inside the model.
	 */
	public void getNextStops(Place place, ArrayList<PassingInfo> passingInfoToPopulate, ControllerRequestError error, Command command, Context context) {
		new GetNextStopsTask(place, passingInfoToPopulate, error, command, context).execute();
	}

	/**
	 * Fetches the next stops for a place off the UI thread. The outcome reaches the caller only
	 * through the shared list, the error object and the command.
	 */
	private class GetNextStopsTask extends AsyncTask<Void, Void, Void> {

		private Place place;
		private ArrayList<PassingInfo> passingInfoTemporary = null;
		private ArrayList<PassingInfo> passingInfoToPopulate = null;
		private ControllerRequestError error;
		private Command command;
		private Context context;

		public GetNextStopsTask(Place place, ArrayList<PassingInfo> passingInfoToPopulate, ControllerRequestError error, Command command, Context context) {
			super();
			this.place = place;
			this.passingInfoTemporary = null;
			this.passingInfoToPopulate = passingInfoToPopulate;
			this.error = error;
			this.command = command;
			this.context = context;
			// Set on the calling thread before doInBackground runs. An existing URL is kept.
			if (ProjectConfiguration.serverURL == null)
				ProjectConfiguration.serverURL = context.getString(R.string.server);
		}

		@Override
		protected void onPostExecute(Void v) {
			// The caller's list is replaced only on success. After any error it keeps its earlier
			// entries.
			if (!error.hasError()) {
				passingInfoToPopulate.clear();
				// Never null at this point, because a null or empty result was already recorded as
				// NoResults.
				passingInfoToPopulate.addAll(passingInfoTemporary);
			}
			// Executed after both success and failure, so the command decides from the error
			// object what to show.
			command.execute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Cleared first so a reused error object does not leak the result of an earlier
				// request.
				error.reset();

				if (InternetOperations.isOnline(this.context)) {
					passingInfoTemporary = passingInfoModel.getNextStops(place);
					// Null and empty are both reported as NoResults, so success guarantees at
					// least one entry.
					if ((passingInfoTemporary == null) || (passingInfoTemporary.size() <= 0))
						error.setError(TypeOfError.NoResults);

				} else {
					error.setError(TypeOfError.InternetConnectionNotFound);
				}
			} catch (IOException e) {
				error.setError(TypeOfError.IOException);
			} catch (XmlPullParserException e) {
				error.setError(TypeOfError.XmlPullParserException);
			} catch (JSONException e) {
				error.setError(TypeOfError.JSONException);
			} catch (Exception e) {
				error.setError(TypeOfError.Exception);
			}
			return null;
		}
	}
}
