package com.evrilia.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.evrilia.ProjectConfiguration;
import com.evrilia.R;
import com.evrilia.datatype.Event;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.ControllerRequestError.TypeOfError;
import com.evrilia.manager.InternetOperations;
import com.evrilia.model.EventModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Controller that handles some logic regarding the Events.
 */
public class EventController {

	private EventModel eventModel;

	public EventController() {
		eventModel = new EventModel();
	}

	/**
	 * Gets an Event by Keyword asynchronously.
	 * 
	 * @param keyword
	 *            The keyword used to request an event.
	 * @param eventToPopulate
	 *            The event to get the data after it is fetched and returned by
	 *            the model.
	 * @param error
	 *            The error to store the results of the request call.
	 * @param command
	 *            A command object that will be executed at the onPostExecute
	 *            function.
	 * @param context
	 *            The calling context that can be used inside the model.
	 */
	public void GetEventByKeyword(String keyword, ArrayList<Event> eventToPopulate, ControllerRequestError error, Command command, Context context) {
		new GetEventByKeywordTask(keyword, eventToPopulate, error, command, context).execute();
	}

	/**
	 * Runs the keyword search off the UI thread. Results and error state reach the caller only
	 * through the shared list and error object.
	 */
	private class GetEventByKeywordTask extends AsyncTask<Void, Void, Void> {

		private String keyword;
		private Event eventTemporary = null;
		private ArrayList<Event> eventToPopulate;
		private ControllerRequestError error;
		private Command command;
		private Context context;

		public GetEventByKeywordTask(String keyword, ArrayList<Event> eventToPopulate, ControllerRequestError error, Command command, Context context) {
			super();
			this.keyword = keyword;
			this.eventTemporary = null;
			this.eventToPopulate = eventToPopulate;
			this.error = error;
			this.command = command;
			this.context = context;
			// Resolved here, on the calling thread, so the URL is set before doInBackground runs.
			// A value that is already set is kept.
			if (ProjectConfiguration.serverURL == null)
				ProjectConfiguration.serverURL = context.getString(R.string.server);
		}

		@Override
		protected void onPostExecute(Void v) {
			// On any error the caller's list keeps its previous contents. On success it holds
			// exactly one event.
			if (!error.hasError()) {
				eventToPopulate.clear();
				eventToPopulate.add(eventTemporary);
			}
			// Runs whether or not the request failed, so the command has to check the error object
			// itself.
			command.execute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Cleared first so a reused error object does not carry over the result of a
				// previous call.
				error.reset();

				if (InternetOperations.isOnline(this.context)) {
					eventTemporary = eventModel.searchEvent(keyword);
					// The model reports "no match" through this name rather than through null or
					// an exception.
					if (eventTemporary.getName().equals("non_existant_event"))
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
