package com.evrilia.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.evrilia.ProjectConfiguration;
import com.evrilia.R;
import com.evrilia.datatype.Line;
import com.evrilia.datatype.Place;
import com.evrilia.localdatabase.model.PlaceLocalModel;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.InternetOperations;
import com.evrilia.model.PlaceModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Class PlaceController.
 */
public class PlaceController {

	/** The place model. */
	private PlaceModel placeModel = new PlaceModel();

	/** The place local model. */
	private PlaceLocalModel placeLocalModel;

	/**
	 * Instantiates a new place controller.
	 * 
	 * @param context
	 *            the context
	 */
	public PlaceController(Context context) {
		placeLocalModel = new PlaceLocalModel(context);

		// The server address is a shared static value. It is filled from the string resource only
		// while still null, so the first controller created sets it and a value assigned earlier
		// elsewhere is kept.
		if (ProjectConfiguration.serverURL == null) {
			ProjectConfiguration.serverURL = context
					.getString(R.string.server);
		}
	}

	/**
	 * Gets the all places by line, if error occurs it is passed to the error
	 * parameter and after it is executed it populates the placesToPopulate.
	 * 
	 * @param line
	 *            the line
	 * @param placesToPopulate
	 *            the places to populate
	 * @param error
	 *            asyncTaskError if any error occurs
	 * @param command
	 *            command to execute after it is done
	 * @param context
	 *            the Context from which this method is being called.
	 */
	public void getPlacesByLine(Line line, ArrayList<Place> placesToPopulate,
			ControllerRequestError error, Command command, Context context) {
		// Each call starts a new task because an AsyncTask instance can run only once. The method
		// returns at once: placesToPopulate is changed later, on the UI thread, and command runs
		// after that. If two calls share one placesToPopulate, each task clears and refills it
		// when it finishes, so the last task to finish decides the contents.
		new GetPlacesByLineTask(line, placesToPopulate, error, command, context)
				.execute();
	}

	/**
	 * Gets the all points of interest, if error occurs it is passed to the
	 * error parameter and after it is executed it populates the
	 * placesToPopulate.
	 * 
	 * @param placesToPopulate
	 *            the places to populate
	 * @param error
	 *            asyncTaskError if any error occurs
	 * @param command
	 *            command to execute after it is done
	 * @param context
	 *            the Context from which this method is being called.
	 */
	public void getAllPointsOfInterest(ArrayList<Place> placesToPopulate,
			ControllerRequestError error, Command command, Context context) {
		new GetAllPointsOfInterestTask(placesToPopulate, error, command, context)
				.execute();
	}

	/**
	 * Gets the all near stops, if error occurs it is passed to the error
	 * parameter and after it is executed it populates the placesToPopulate.
	 * 
	 * @param latitude
	 *            the latitude
	 * @param longitude
	 *            the longitude
	 * @param radius
	 *            the radius
	 * @param placesToPopulate
	 *            the places to populate
	 * @param error
	 *            asyncTaskError if any error occurs
	 * @param command
	 *            command to execute after it is done
	 * @param context
	 *            the Context from which this method is being called.
	 */
	public void getAllNearStops(float latitude, float longitude, int radius,
			ArrayList<Place> placesToPopulate, ControllerRequestError error,
			Command command, Context context) {
		// The coordinates and radius are copied into the task and passed unchanged to the model on
		// the background thread.
		new GetAllNearStopsTask(latitude, longitude, radius, placesToPopulate,
				error, command, context).execute();
	}

	/**
	 * Gets the all near points of interest, if error occurs it is passed to the
	 * error parameter and after it is executed it populates the
	 * placesToPopulate.
	 * 
	 * @param latitude
	 *            the latitude
	 * @param longitude
	 *            the longitude
	 * @param radius
	 *            the radius
	 * @param placesToPopulate
	 *            the places to populate
	 * @param error
	 *            asyncTaskError if any error occurs
	 * @param command
	 *            command to execute after it is done
	 * @param context
	 *            the Context from which this method is being called.
	 */
	public void getAllNearPOIs(float latitude, float longitude, int radius,
			ArrayList<Place> placesToPopulate, ControllerRequestError error,
			Command command, Context context) {
		// The coordinates and radius are copied into the task and passed unchanged to the model on
		// the background thread.
		new GetAllNearPOIsTask(latitude, longitude, radius, placesToPopulate,
				error, command, context).execute();
	}

	/**
	 * Gets the all stops, if error occurs it is passed to the error parameter
	 * and after it is executed it populates the placesToPopulate.
	 * 
	 * @param placesToPopulate
	 *            the places to populate
	 * @param error
	 *            asyncTaskError if any error occurs
	 * @param command
	 *            command to execute after it is done
	 * @param context
	 *            the Context from which this method is being called.
	 */
	public void getAllStopPlaces(ArrayList<Place> placesToPopulate,
			ControllerRequestError error, Command command, Context context) {
		new GetAllStopPlacesTask(placesToPopulate, error, command, context)
				.execute();
	}

	/**
	 * Searches stops, if error occurs it is passed to the error parameter and
	 * after it is executed it populates the placesToPopulate.
	 * 
	 * @param word
	 *            the word to match
	 * @param placesToPopulate
	 *            the places to populate
	 * @param error
	 *            asyncTaskError if any error occurs
	 * @param command
	 *            command to execute after it is done
	 * @param context
	 *            the Context from which this method is being called.
	 */
	public void searchStops(String word, ArrayList<Place> placesToPopulate,
			ControllerRequestError error, Command command, Context context) {
		// Unlike the lookups above, a search that returns an empty list is not reported as
		// NoResults. It counts as success and empties placesToPopulate.
		new SearchStopsTask(word, placesToPopulate, error, command, context)
				.execute();
	}

	/**
	 * Searches points of interest, if error occurs it is passed to the error
	 * parameter and after it is executed it populates the placesToPopulate.
	 * 
	 * @param word
	 *            the word to match
	 * @param placesToPopulate
	 *            the places to populate
	 * @param error
	 *            asyncTaskError if any error occurs
	 * @param command
	 *            command to execute after it is done
	 * @param context
	 *            the Context from which this method is being called.
	 */
	public void searchPOIs(String word, ArrayList<Place> placesToPopulate,
			ControllerRequestError error, Command command, Context context) {
		// Same rules as searchStops: an empty result is a success and clears placesToPopulate.
		new SearchPOIsTask(word, placesToPopulate, error, command, context)
				.execute();
	}

	/**
	 * The Class GetPlacesByLineTask.
	 */
	private class GetPlacesByLineTask extends AsyncTask<Void, Void, Void> {

		/** The places temporarily kept. */
		private ArrayList<Place> placesTemporary = null;

		/** The line whose places are requested. */
		private Line line;

		/** The places to populate. */
		private ArrayList<Place> placesToPopulate;

		/** The error passable from the task. */
		private ControllerRequestError error;

		/** The command to execute after it completes. */
		private Command command;

		/** The Context from which this method is being called. */
		private Context context;

		/**
		 * Instantiates a new gets the places by line task.
		 * 
		 * @param line
		 *            the line whose places are requested
		 * @param placesToPopulate
		 *            the places to populate
		 * @param error
		 *            the error
		 * @param command
		 *            the command
		 * @param context
		 *            the Context
		 */
		public GetPlacesByLineTask(Line line,
				ArrayList<Place> placesToPopulate,
				ControllerRequestError error, Command command, Context context) {
			// Only the inputs are stored here. No work starts until execute() is called, and
			// doInBackground then reads line from a background thread.
			this.line = line;
			// placesTemporary stays null until doInBackground assigns the model's result.
			reset();
			this.placesToPopulate = placesToPopulate;
			this.error = error;
			this.command = command;
			this.context = context;
		}

		/**
		 * Resets/initializes internal variables.
		 */
		private void reset() {
			placesTemporary = null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void v) {
			// Runs on the UI thread after doInBackground. On any error placesToPopulate keeps its
			// previous contents. On success it is cleared and refilled in place, so every holder
			// of the same list sees the new places without getting a new reference.
			if (!error.hasError()) {
				placesToPopulate.clear();
				placesToPopulate.addAll(placesTemporary);
			}
			// Runs whether or not an error was set, so the command must check error itself before
			// it uses placesToPopulate.
			command.execute();
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The error object belongs to the caller and may still hold the outcome of an
				// earlier request. Clearing it first makes hasError() in onPostExecute reflect
				// only this run.
				error.reset();
				if (InternetOperations.isOnline(context)) {
					placesTemporary = placeModel
							.getPlacesByLine(line);
					// A null list and an empty list both become NoResults. So on success
					// placesTemporary holds at least one place, and onPostExecute has data to
					// copy.
					if (placesTemporary == null || placesTemporary.size() <= 0) {
						error
								.setError(ControllerRequestError.TypeOfError.NoResults);
					}
				} else {
					// When offline no request is made, placesTemporary stays null and the
					// NoResults check is skipped.
					error
							.setError(ControllerRequestError.TypeOfError.InternetConnectionNotFound);
				}
			} catch (IOException e) {
				// Each checked failure maps to its own error kind. These catches must stay ahead
				// of the generic Exception catch, which Java requires for subclasses. That generic
				// catch takes everything else, including runtime exceptions raised by the model.
				error.setError(ControllerRequestError.TypeOfError.IOException);
			} catch (XmlPullParserException e) {
				error
						.setError(ControllerRequestError.TypeOfError.XmlPullParserException);
			} catch (JSONException e) {
				error.setError(ControllerRequestError.TypeOfError.JSONException);
			} catch (Exception e) {
				error.setError(ControllerRequestError.TypeOfError.Exception);
			}
			// The Void result carries nothing. The outcome reaches onPostExecute only through
			// placesTemporary and error.
			return null;
		}

	}

	/**
	 * The Class GetAllPointsOfInterestTask.
	 */
	private class GetAllPointsOfInterestTask extends
			AsyncTask<Void, Void, Void> {

		/** The places temporarily kept. */
		private ArrayList<Place> placesTemporary = null;

		/** The places to populate. */
		private ArrayList<Place> placesToPopulate;

		/** The error passable from the task. */
		private ControllerRequestError error;

		/** The command to execute after it completes. */
		private Command command;

		/** The Context from which this method is being called. */
		private Context context;

		/**
		 * Instantiates a new gets the all points of interest task.
		 * 
		 * @param placesToPopulate
		 *            the places to populate
		 * @param error
		 *            the error
		 * @param command
		 *            the command
		 * @param context
		 *            the Context from which this method is being called.
		 */
		public GetAllPointsOfInterestTask(ArrayList<Place> placesToPopulate,
				ControllerRequestError error, Command command, Context context) {
			reset();
			this.placesToPopulate = placesToPopulate;
			this.error = error;
			this.command = command;
			this.context = context;
		}

		/**
		 * Resets/initializes internal variables.
		 */
		private void reset() {
			placesTemporary = null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void v) {
			// Same hand-off as the other tasks: the list is touched only when no error is set, and
			// command always runs.
			if (!error.hasError()) {
				placesToPopulate.clear();
				placesToPopulate.addAll(placesTemporary);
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
				// only this run.
				error.reset();
				if (InternetOperations.isOnline(context)) {
					// No source is queried here, so placesTemporary stays null.
					if (placesTemporary == null || placesTemporary.size() <= 0) {
						error
								.setError(ControllerRequestError.TypeOfError.NoResults);
					}
				} else {
					error
							.setError(ControllerRequestError.TypeOfError.InternetConnectionNotFound);
				}
			} catch (Exception e) {
				// Only the generic catch is present, so any exception here is reported as
				// TypeOfError.Exception.
				error.setError(ControllerRequestError.TypeOfError.Exception);
			}
			return null;
		}

	}

	/**
	 * The Class GetAllNearStopsTask.
	 */
	private class GetAllNearStopsTask extends AsyncTask<Void, Void, Void> {

		/** The latitude. */
		private float latitude;

		/** The longitude. */
		private float longitude;

		/** The radius. */
		private int radius;

		/** The places temporarily kept. */
		private ArrayList<Place> placesTemporary = null;

		/** The places to populate. */
		private ArrayList<Place> placesToPopulate;

		/** The error passable from the task. */
		private ControllerRequestError error;

		/** The command to execute after it completes. */
		private Command command;

		/** The Context from which this method is being called. */
		private Context context;

		/**
		 * Instantiates a new gets the all near stops task.
		 * 
		 * @param latitude
		 *            the latitude
		 * @param longitude
		 *            the longitude
		 * @param radius
		 *            the radius
		 * @param placesToPopulate
		 *            the places to populate
		 * @param error
		 *            the error
		 * @param command
		 *            the command
		 * @param context
		 *            the Context from which this method is being called.
		 */
		public GetAllNearStopsTask(float latitude, float longitude, int radius,
				ArrayList<Place> placesToPopulate,
				ControllerRequestError error, Command command, Context context) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			reset();
			this.placesToPopulate = placesToPopulate;
			this.error = error;
			this.command = command;
			this.context = context;
		}

		/**
		 * Resets/initializes internal variables.
		 */
		private void reset() {
			placesTemporary = null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			// The Void parameter carries nothing. Whether to copy depends only on the shared error
			// object.
			if (!error.hasError()) {
				placesToPopulate.clear();
				placesToPopulate.addAll(placesTemporary);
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
				// only this run.
				error.reset();
				if (InternetOperations.isOnline(context)) {
					placesTemporary = placeModel.getAllNearStops(latitude,
							longitude, radius);
					// Null and empty both become NoResults, so a successful run always copies at
					// least one stop.
					if (placesTemporary == null || placesTemporary.size() <= 0) {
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

	/**
	 * The Class GetAllNearPOIsTask.
	 */
	private class GetAllNearPOIsTask extends AsyncTask<Void, Void, Void> {

		/** The latitude. */
		private float latitude;

		/** The longitude. */
		private float longitude;

		/** The radius. */
		private int radius;

		/** The places temporarily kept. */
		private ArrayList<Place> placesTemporary = null;

		/** The places to populate. */
		private ArrayList<Place> placesToPopulate;

		/** The error passable from the task. */
		private ControllerRequestError error;

		/** The command to execute after it completes. */
		private Command command;

		/** The Context from which this method is being called. */
		private Context context;

		/**
		 * Instantiates a new gets the all near pOis task.
		 * 
		 * @param latitude
		 *            the latitude
		 * @param longitude
		 *            the longitude
		 * @param radius
		 *            the radius
		 * @param placesToPopulate
		 *            the places to populate
		 * @param error
		 *            the error
		 * @param command
		 *            the command
		 * @param context
		 *            the Context from which this method is being called.
		 */
		public GetAllNearPOIsTask(float latitude, float longitude, int radius,
				ArrayList<Place> placesToPopulate,
				ControllerRequestError error, Command command, Context context) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			reset();
			this.placesToPopulate = placesToPopulate;
			this.error = error;
			this.command = command;
			this.context = context;
		}

		/**
		 * Resets/initializes internal variables.
		 */
		private void reset() {
			placesTemporary = null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			// On error placesToPopulate keeps its old contents. On success it is cleared and
			// refilled in place.
			if (!error.hasError()) {
				placesToPopulate.clear();
				placesToPopulate.addAll(placesTemporary);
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
				// only this run.
				error.reset();
				if (InternetOperations.isOnline(context)) {
					placesTemporary = placeModel.getAllNearPOIs(latitude,
							longitude, radius);
					// Null and empty both become NoResults, so a successful run always copies at
					// least one point of interest.
					if (placesTemporary == null || placesTemporary.size() <= 0) {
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

	/**
	 * The Class GetAllStopPlacesTask.
	 */
	private class GetAllStopPlacesTask extends AsyncTask<Void, Void, Void> {

		/** The places temporarily kept. */
		private ArrayList<Place> placesTemporary = null;

		/** The places to populate. */
		private ArrayList<Place> placesToPopulate;

		/** The error passable from the task. */
		private ControllerRequestError error;

		/** The command to execute after it completes. */
		private Command command;

		/** The Context from which this method is being called. */
		private Context context;

		/**
		 * Instantiates a new gets the all stop places task.
		 * 
		 * @param placesToPopulate
		 *            the places to populate
		 * @param error
		 *            the error
		 * @param command
		 *            the command
		 * @param context
		 *            the Context from which this method is being called.
		 */
		public GetAllStopPlacesTask(ArrayList<Place> placesToPopulate,
				ControllerRequestError error, Command command, Context context) {
			reset();
			this.placesToPopulate = placesToPopulate;
			this.error = error;
			this.command = command;
			this.context = context;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Same hand-off as the other tasks: the list is touched only when no error is set, and
			// command always runs.
			if (!error.hasError()) {
				placesToPopulate.clear();
				placesToPopulate.addAll(placesTemporary);
			}
			command.execute();
		}

		/**
		 * Resets/initializes internal variables.
		 */
		private void reset() {
			placesTemporary = null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Clears any earlier outcome on the shared error object, so hasError() reflects
				// only this run.
				error.reset();
				if (InternetOperations.isOnline(context)) {
					// No source is queried here, so placesTemporary stays null.
					if (placesTemporary == null || placesTemporary.size() <= 0) {
						error
								.setError(ControllerRequestError.TypeOfError.NoResults);
					}
				} else {
					error
							.setError(ControllerRequestError.TypeOfError.InternetConnectionNotFound);
				}
			} catch (Exception e) {
				error.setError(ControllerRequestError.TypeOfError.Exception);
			}
			return null;
		}

	}

	/**
	 * The Class SearchStopsTask.
	 */
	private class SearchStopsTask extends AsyncTask<Void, Void, Void> {

		/** The word to match. */
		private String word;

		/** The places temporarily kept. */
		private ArrayList<Place> placesTemporary = null;

		/** The places to populate. */
		private ArrayList<Place> placesToPopulate;

		/** The error passable from the task. */
		private ControllerRequestError error;

		/** The command to execute after it completes. */
		private Command command;

		/** The Context from which this method is being called. */
		private Context context;

		/**
		 * Instantiates a new search stops task.
		 * 
		 * @param word
		 *            the word to match
		 * @param placesToPopulate
		 *            the places to populate
		 * @param error
		 *            the error
		 * @param command
		 *            the command
		 * @param context
		 *            the Context from which this method is being called.
		 */
		public SearchStopsTask(String word,
				ArrayList<Place> placesToPopulate,
				ControllerRequestError error, Command command, Context context) {
			this.word = word;
			reset();
			this.placesToPopulate = placesToPopulate;
			this.error = error;
			this.command = command;
			this.context = context;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			// An empty search result has no error set, so it clears placesToPopulate.
			if (!error.hasError()) {
				placesToPopulate.clear();
				placesToPopulate.addAll(placesTemporary);
			}
			command.execute();
		}

		/**
		 * Resets/initializes internal variables.
		 */
		private void reset() {
			placesTemporary = null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Clears any earlier outcome on the shared error object, so hasError() reflects
				// only this run.
				error.reset();
				if (InternetOperations.isOnline(context)) {
					// No emptiness check follows. An empty list is not turned into NoResults, and
					// onPostExecute copies it as a success.
					placesTemporary = placeModel.searchStops(word);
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

	/**
	 * The Class SearchPOIsTask.
	 */
	private class SearchPOIsTask extends AsyncTask<Void, Void, Void> {

		/** The word to match. */
		private String word;

		/** The places temporarily kept. */
		private ArrayList<Place> placesTemporary = null;

		/** The places to populate. */
		private ArrayList<Place> placesToPopulate;

		/** The error passable from the task. */
		private ControllerRequestError error;

		/** The command to execute after it completes. */
		private Command command;

		/** The Context from which this method is being called. */
		private Context context;

		/**
		 * Instantiates a new search pOIs task.
		 * 
		 * @param word
		 *            the word to match
		 * @param placesToPopulate
		 *            the places to populate
		 * @param error
		 *            the error
		 * @param command
		 *            the command
		 * @param context
		 *            the Context from which this method is being called.
		 */
		public SearchPOIsTask(String word, ArrayList<Place> placesToPopulate,
				ControllerRequestError error, Command command, Context context) {
			this.word = word;
			reset();
			this.placesToPopulate = placesToPopulate;
			this.error = error;
			this.command = command;
			this.context = context;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (!error.hasError()) {
				placesToPopulate.clear();
				placesToPopulate.addAll(placesTemporary);
			}
			command.execute();
		}

		/**
		 * Resets/initializes internal variables.
		 */
		private void reset() {
			placesTemporary = null;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				error.reset();
				if (InternetOperations.isOnline(context)) {
					// As in SearchStopsTask, an empty list is not turned into NoResults and counts
					// as a success.
					placesTemporary = placeModel.searchPOIs(word);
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

	/**
	 * Stores a place in the local DB.
	 * 
	 * @param place
	 *            the place to insert into the local DB.
	 * @return true, if successful
	 */
	public boolean storePlaceInLocalDB(Place place) {
		// open and close wrap a single insert. Any exception, whether from open or insert, yields
		// false, so false does not tell a rejected insert apart from a failure.
		try {
			placeLocalModel.open();
			return placeLocalModel.insert(place);
		} catch (Exception e) {
		} finally {
			placeLocalModel.close();
		}
		return false;
	}

	/**
	 * Removes a place from the local DB.
	 * 
	 * @param place
	 *            the place to delete from the local db
	 * @return true, if successful
	 */
	public boolean removePlaceInLocalDB(Place place) {
		// open and close wrap a single delete. Any exception from open or delete yields false, the
		// same as a delete that reports no change.
		try {
			placeLocalModel.open();
			return placeLocalModel.delete(place);
		} catch (Exception e) {
		} finally {
			placeLocalModel.close();
		}
		return false;
	}

	/**
	 * Gets a list of places stored in the local DB.
	 * 
	 * @return the stored places list, or null in case of error.
	 */
	public ArrayList<Place> getStoredPlaces() {
		// Callers must check for null before iterating, since any exception during open or
		// fetchAll gives null.
		try {
			placeLocalModel.open();
			return placeLocalModel.fetchAll();
		} catch (Exception e) {
		} finally {
			placeLocalModel.close();
		}
		return null;
	}
}
