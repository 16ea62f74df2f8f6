package com.evrilia.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.evrilia.ProjectConfiguration;
import com.evrilia.R;
import com.evrilia.datatype.Line;
import com.evrilia.datatype.Provider;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.ControllerRequestError.TypeOfError;
import com.evrilia.manager.InternetOperations;
import com.evrilia.model.LineModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Controller that handles some logic regarding the Lines.
 */
public class LineController {

	private LineModel lineModel;

	public LineController() {
		lineModel = new LineModel();
	}

	/**
	 * Gets an Line by Provider asynchronously.
	 * 
	 * @param provider
	 *            The provider used to request an line.
	 * @param linesToPopulate
	 *            The lines to get the data after it is fetched and returned by
	 *            the model.
	 * @param error
	 *            The error to store the results of the request call.
	 * @param command
	 *            A command object that will be executed at the onPostExecute
	 *            function.
	 * @param context
	 *            The calling context that can be used inside the model.
	 */
	public void getLinesByProvider(Provider provider, ArrayList<Line> linesToPopulate, ControllerRequestError error, Command command, Context context) {
		new GetLinesByProviderTask(provider, linesToPopulate, error, command, context).execute();
	}

	/**
	 * Fetches the provider's lines off the UI thread. The caller sees the outcome only through the
	 * shared list, the error object and the command.
	 */
	private class GetLinesByProviderTask extends AsyncTask<Void, Void, Void> {

		private Provider provider;
		private ArrayList<Line> linesTemporary = null;
		private ArrayList<Line> linesToPopulate;
		private ControllerRequestError error;
		private Command command;
		private Context context;

		public GetLinesByProviderTask(Provider provider, ArrayList<Line> linesToPopulate, ControllerRequestError error, Command command, Context context) {
			super();
			this.provider = provider;
			this.linesTemporary = null;
			this.linesToPopulate = linesToPopulate;
			this.error = error;
			this.command = command;
			this.context = context;
			// Set on the calling thread before the background work starts. An existing URL is left
			// untouched.
			if (ProjectConfiguration.serverURL == null)
				ProjectConfiguration.serverURL = context.getString(R.string.server);
		}

		@Override
		protected void onPostExecute(Void v) {
			// A failed request leaves the caller's list as it was. A successful one replaces its
			// whole contents.
			if (!error.hasError()) {
				linesToPopulate.clear();
				// Cannot receive null here, because a null or empty result is recorded as
				// NoResults.
				linesToPopulate.addAll(linesTemporary);
			}
			// Always invoked, even on failure, so the command must inspect the error.
			command.execute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Reset first so a reused error object does not report a previous call's outcome.
				error.reset();

				if (InternetOperations.isOnline(this.context)) {
					linesTemporary = lineModel.getLinesByProvider(provider);
					// An empty list is treated the same as null, so success always means at least
					// one line.
					if ((linesTemporary == null) || (linesTemporary.size() <= 0))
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
