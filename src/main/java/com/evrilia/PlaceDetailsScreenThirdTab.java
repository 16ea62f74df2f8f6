/*
 * Lists the next departures for a place in a table. PassingInfoController fills the shared
 * passingsInfo list and error object, then runs UpdateNextDeparturesCommand, which calls
 * postGetPassingInfo to draw the title row and the departure rows. The loading flag, the list, the
 * error object and the command are retained across a configuration change, so a request still in
 * flight finishes in the recreated activity. The screen also adds or removes the place as a
 * locally stored favorite, shows stop-wide messages behind a warn button, and pops up auto-show
 * messages not yet stored locally. Refresh clicks are throttled through lastRefreshDate, which
 * moves 45 seconds ahead each time a refresh runs.
 */
package com.evrilia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.inscription.ChangeLogDialog;
import com.evrilia.controller.FavPlaceController;
import com.evrilia.controller.PassingInfoController;
import com.evrilia.datatype.FavoritePlace;
import com.evrilia.datatype.Message;
import com.evrilia.datatype.PassingInfo;
import com.evrilia.datatype.Place;
import com.evrilia.localdatabase.model.MessageLocalModel;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.PostControllerRequestCommand;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class PlaceDetailsScreenThirdTab extends SubActivity {

	// Atributos
	private PassingInfoController passingInfoController;
	/**
	 * Error object the controller writes into. printAllPassingsRows reads it to pick between
	 * drawing rows and showing an error toast.
	 */
	private ControllerRequestError passingInfoControllerRequestError;
	/**
	 * Runs when the request completes and leads to postGetPassingInfo.
	 */
	private Command updateNextDeparturesCommand;
	private ProgressDialog loadingDialog;
	private Place place;
	/**
	 * Filled by the controller and sorted before drawing.
	 */
	private ArrayList<PassingInfo> passingsInfo;
	/**
	 * Messages from the stop-info entry. The warn button shows this list.
	 */
	private ArrayList<Message> stopMessages;
	private TableLayout table;
	private ImageButton warnButton;
	/**
	 * A refresh click is accepted only after this moment.
	 */
	private Calendar lastRefreshDate;
	/**
	 * Time of the latest refresh click, compared against lastRefreshDate.
	 */
	private Calendar lastRefreshDateButton;
	/**
	 * Whether the departures request is still loading, kept across a configuration change.
	 */
	private boolean loading;
	/**
	 * Formats durations with no decimals and no grouping. For example, 3.6 becomes "4".
	 */
	private DecimalFormat dec = new DecimalFormat("####");
	/**
	 * Holds the typed name only while the OK handler runs, and is reset to empty afterwards.
	 */
	private String favCustomName = "";


	//-----Temprary variables to mesure the time----//
	private long initTime;
	/**
	 * The log reports endTime minus initTime, measured from onCreate to the end of drawing the
	 * rows.
	 */
	private long endTime;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.placedetailsscreenthirdtab);

		//-----Temprary method to mesure the time---//
		this.initTime = System.currentTimeMillis();

		this.passingInfoController = new PassingInfoController();
		// A fresh error object, which is replaced by the retained one if a request is still
		// loading.
		this.passingInfoControllerRequestError = new ControllerRequestError(getApplicationContext());
		// The command is bound to this activity instance.
		this.updateNextDeparturesCommand = new UpdateNextDeparturesCommand(this);
		this.table = (TableLayout) findViewById(R.id.placeDetailsScreenThirdTabScreenTable);
		this.loadingDialog = new ProgressDialog(this);
		this.loadingDialog.setMessage(getString(R.string.loading));
		this.loadingDialog.setIndeterminate(true);
		this.stopMessages = new ArrayList<Message>();
		this.warnButton = (ImageButton) findViewById(R.id.placeDetailsScreenThirdTabScreenWarnButton);

		// Verifica se a Activity já existia antes para evitar
		// de reconstruir novamente os dados
		DataToStore data = (DataToStore) getLastNonConfigurationInstance();
		// First creation starts a network request. After a configuration change the retained list
		// is redrawn directly, without a request, or a request still loading ends in this
		// activity through the retained command and error. lastRefreshDate starts at "now", so
		// the first refresh click is accepted.
		if (data == null) {
			Bundle extras = getIntent().getExtras();
			this.place = (Place) extras.getSerializable("place");
			this.lastRefreshDate = Calendar.getInstance();
			this.passingsInfo = new ArrayList<PassingInfo>();
			this.getPassingInfo(this.place);
		} else {
			this.place = data.place;
			this.lastRefreshDate = data.lastRefreshDate;
			this.passingsInfo = data.passingsInfo;
			this.loading = data.loading;
			// The controller writes into the exact error and command objects it was given, so the
			// retained ones must replace the fresh ones. setActivity then sends the callback to
			// this new instance, and the dialog is shown again until that callback arrives.
			if (this.loading) {
				this.passingInfoControllerRequestError = data.passingInfoControllerRequestError;
				this.updateNextDeparturesCommand = data.updateNextDeparturesCommand;
				data.updateNextDeparturesCommand.setActivity(this);
				this.loadingDialog.show();
			} else {
				// When not loading, the rows are drawn from the retained list without a request.
				this.printTitleRow();
				this.printAllPassingsRows();
			}
		}

		TextView placeNameTextView = (TextView) findViewById(R.id.placeDetailsScreenThirdTabScreenPlaceNameTextView);
		ImageButton refreshButton = (ImageButton) findViewById(R.id.placeDetailsScreenThirdTabScreenRefreshButton);
		final ImageButton addToFavoritesButton = (ImageButton) findViewById(R.id.placeDetailsScreenThirdTabScreenFavoriteButton);

		placeNameTextView.setText(this.place.toString());

		FavPlaceController fpc = new FavPlaceController(getApplicationContext());
		// The favorite is looked up by place code, and the filled icon shows it is already stored.
		FavoritePlace favPlace = fpc.getPlaceInLocalDB(this.place.getCode());

		if(favPlace != null){
			addToFavoritesButton.setImageResource(R.drawable.ic_action_favorited);
		}

		addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The lookup runs again at click time, so an add or remove made earlier in this
				// screen is taken into account.
				final FavoritePlace fp = new FavPlaceController(getApplicationContext()).getPlaceInLocalDB(place.getCode());

				AlertDialog.Builder builder;

				// A stored place asks for confirmation to remove it. Otherwise the dialog asks for
				// a custom name to add it.
				if(fp != null)
				{
					builder = new AlertDialog.Builder(PlaceDetailsScreenThirdTab.this);
					builder.setTitle(PlaceDetailsScreenThirdTab.this.getResources().getString(R.string.favoriteActionRemove));
					builder.setMessage(PlaceDetailsScreenThirdTab.this.getResources().getString(R.string.favoriteActionRemoveConfirmation));
					builder.setPositiveButton(PlaceDetailsScreenThirdTab.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							FavPlaceController fpc = new FavPlaceController(getApplicationContext());
							fpc.removePlaceInLocalDB(fp);

							addToFavoritesButton.setImageResource(R.drawable.ic_action_favorite);
						}
					});
					builder.setNegativeButton(PlaceDetailsScreenThirdTab.this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
				}
				else
				{
					builder = new AlertDialog.Builder(PlaceDetailsScreenThirdTab.this);
					builder.setTitle(PlaceDetailsScreenThirdTab.this.getResources().getString(R.string.addToFavorites));
					builder.setMessage(PlaceDetailsScreenThirdTab.this.getResources().getString(R.string.chooseFavoriteName));

					final EditText input = new EditText(PlaceDetailsScreenThirdTab.this);
					// The hint is the place name, shown while the input is empty.
					input.setHint(PlaceDetailsScreenThirdTab.this.place.getName());

					builder.setView(input);

					builder.setPositiveButton(PlaceDetailsScreenThirdTab.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							FavPlaceController fpc = new FavPlaceController(getApplicationContext());

							favCustomName = input.getText().toString();

							// The favorite is built from the Intent's "place" extra, not from the
							// place field.
							FavoritePlace fp = new FavoritePlace((Place) getIntent().getExtras().getSerializable("place"));

							// Empty input leaves the custom name unset.
							if (!favCustomName.equals("")){
								fp.setCustomName(favCustomName);
							}

							fpc.storePlaceInLocalDB(fp);

							favCustomName = "";

							addToFavoritesButton.setImageResource(R.drawable.ic_action_favorited);
						}
					});
				}
				builder.show();
			}
		});

		warnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows stopMessages as last set by printAllPassingsRows.
				new ChangeLogDialog(v.getContext()).show(stopMessages);
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The try covers only the debug log line.
				try {
					lastRefreshDateButton = Calendar.getInstance();
					Log.d("Datas", lastRefreshDate.getTime().getMinutes() + ":" + lastRefreshDate.getTime().getSeconds() + " " + lastRefreshDateButton.getTime().getMinutes() + ":" + lastRefreshDateButton.getTime().getSeconds());
				}catch (Exception ex)
				{
					Log.d("Datas", ex.toString());
				}
				// Runs only when lastRefreshDate is before the click time. Because lastRefreshDate
				// starts at creation, the first click passes. For example, a refresh at 10:00:00
				// sets the limit to 10:00:45, so a click at 10:00:30 is ignored.
				if (lastRefreshDate.before(lastRefreshDateButton)) {
					lastRefreshDate = Calendar.getInstance();
					lastRefreshDate.add(Calendar.SECOND, 45);
					// The table, title row included, is cleared first, because postGetPassingInfo
					// redraws every row.
					table.removeAllViews();
					getPassingInfo(place);

				}

			}
		});

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		DataToStore data = new DataToStore();
		data.place = this.place;
		data.lastRefreshDate = this.lastRefreshDate;
		data.passingsInfo = this.passingsInfo;
		data.loading = this.loading;
		data.passingInfoControllerRequestError = this.passingInfoControllerRequestError;
		// The cast holds because the field is only set to an UpdateNextDeparturesCommand, either
		// created in onCreate or retained.
		data.updateNextDeparturesCommand = (UpdateNextDeparturesCommand) this.updateNextDeparturesCommand;
		return data;
	}

	/**
	 * The loading dialog goes with the activity, so that a configuration change leaks no window.
	 */
	@Override
	protected void onDestroy() {
		this.loadingDialog.dismiss();
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void getPassingInfo(Place place) {

		// Connectivity is only logged here. The request is sent either way.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
		Log.i("NetworkStatus", String.valueOf(isConnected));

		// Replaces loadingDialog with a newly shown dialog. loading stays true until
		// postGetPassingInfo runs.
		this.loadingDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		this.loading = true;
		// The controller fills passingsInfo and the error object, then executes the command.
		this.passingInfoController.getNextStops(place, this.passingsInfo, this.passingInfoControllerRequestError, this.updateNextDeparturesCommand, getApplicationContext());
	}

	public void printTitleRow() {
		TableRow tableRow = new TableRow(this);
		// An empty ImageView takes the icon column, so the headers line up with each row's warning
		// icon.
		ImageView iconHeader = new ImageView(this);
		tableRow.addView(iconHeader);
		TextView lineHeader = new TextView(this);
		lineHeader.setText(getString(R.string.line));
		lineHeader.setTypeface(null, Typeface.BOLD);
		lineHeader.setTextColor(getResources().getColor(R.color.generalTextColor));
		lineHeader.setGravity(Gravity.CENTER_HORIZONTAL);
		tableRow.addView(lineHeader);
		TextView destinationHeader = new TextView(this);
		destinationHeader.setText(R.string.destination);
		destinationHeader.setTypeface(null, Typeface.BOLD);
		destinationHeader.setTextColor(getResources().getColor(R.color.generalTextColor));
		destinationHeader.setGravity(Gravity.CENTER_HORIZONTAL);
		tableRow.addView(destinationHeader);
		TextView timeHeader = new TextView(this);
		timeHeader.setText(R.string.timeMins);
		timeHeader.setTypeface(null, Typeface.BOLD);
		timeHeader.setTextColor(getResources().getColor(R.color.generalTextColor));
		timeHeader.setGravity(Gravity.CENTER_HORIZONTAL);
		tableRow.addView(timeHeader);
		table.addView(tableRow);
	}

	private Drawable resize(Drawable image) {
		// The cast expects a BitmapDrawable. The image is scaled to 40 by 40 pixels.
		Bitmap b = ((BitmapDrawable) image).getBitmap();
		Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 40, 40, false);
		return new BitmapDrawable(getResources(), bitmapResized);
	}

	public void printAllPassingsRows() {
		String tempString;

		TableRow tableRow = new TableRow(this);
		if (this.passingInfoControllerRequestError.hasError() == false) {
			// Sorted by PassingInfo's natural ordering.
			java.util.Collections.sort(this.passingsInfo);

			// i counts only the drawn rows, so skipped stop-info entries do not break the
			// striping. Even rows get tableRowColor.
			int i = 0;
			ArrayList<Message> allMessages = new ArrayList<Message>();
			boolean hasStopMessages = false;
			for (final PassingInfo iteratorPassingInfo : this.passingsInfo) {
				// Messages from every entry, stop-info included, are collected once each by equals
				// for the auto-show check.
				if (iteratorPassingInfo.getMsg().size() != 0) {
					for (Message messageIterator : iteratorPassingInfo.getMsg()) {

						if (!allMessages.contains(messageIterator)) {
							allMessages.add(messageIterator);
						}

					}
				}

				// An entry whose name ends in "$STOPINFO" holds stop-wide messages and is not
				// drawn as a row. If there is more than one, the last one sets stopMessages.
				if (iteratorPassingInfo.getName().endsWith("$STOPINFO")) {
					this.stopMessages = iteratorPassingInfo.getMsg();
					if (this.stopMessages.size() > 0) {
						this.warnButton.setVisibility(View.VISIBLE);
						hasStopMessages = true;
					}
					continue;
				}


				tableRow = new TableRow(this);
				tableRow.setGravity(Gravity.CENTER);
				// A row with messages becomes clickable and shows a warning icon.
				if (iteratorPassingInfo.getMsg().size() != 0) {
					tableRow.setClickable(true);
					tableRow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							new ChangeLogDialog(v.getContext()).show(iteratorPassingInfo.getMsg());
						}
					});
				}

				ImageView imageView = new ImageView(this);
				if (iteratorPassingInfo.getMsg().size() != 0) {
					imageView.setImageDrawable(resize(getResources().getDrawable(R.drawable.warn)));
				}
				tableRow.addView(imageView);

				TextView textViewLine = new TextView(this);
				// Line and destination go through this class's RemoveTagNames, which capitalizes
				// and may shorten them.
				tempString = RemoveTagNames(iteratorPassingInfo.getLine());
				textViewLine.setText(tempString);
				textViewLine.setTextColor(getResources().getColor(R.color.generalTextColor));
				textViewLine.setGravity(Gravity.CENTER_HORIZONTAL);
				if (i % 2 == 0) {
					tableRow.setBackgroundColor(getResources().getColor(R.color.tableRowColor));
				}
				tableRow.addView(textViewLine);

				TextView textViewDestination = new TextView(this);
				tempString = RemoveTagNames(iteratorPassingInfo.getDestination());
				textViewDestination.setText(tempString);
				textViewDestination.setTextColor(getResources().getColor(R.color.generalTextColor));
				textViewDestination.setGravity(Gravity.CENTER_HORIZONTAL);
				textViewDestination.setMaxEms(10);
				tableRow.addView(textViewDestination);

				TextView textViewDuration = new TextView(this);
				String t = dec.format(iteratorPassingInfo.getDuration());

				// " *" marks a real-time time.
				if (iteratorPassingInfo.getIsRealTime()) {
					t += " *";
				}

				textViewDuration.setText(t);
				textViewDuration.setTextColor(getResources().getColor(R.color.generalTextColor));
				textViewDuration.setGravity(Gravity.CENTER_HORIZONTAL);
				tableRow.addView(textViewDuration);

				table.addView(tableRow);
				i++;

			}

			//mostar popups automáticos
			showAutoMessages(this, allMessages);
			// hasStopMessages is true only if a stop-info entry had messages. Otherwise the warn button is
			// hidden.
			if (!hasStopMessages) {
				//botao de info
				this.warnButton.setVisibility(View.INVISIBLE);
			}
			// The loading dialog is dismissed on both the success and the error path.
			this.loadingDialog.dismiss();
		}else {
			this.loadingDialog.dismiss();
			Toast.makeText(getApplicationContext(), this.passingInfoControllerRequestError.getErrorMessageToUser(), Toast.LENGTH_LONG).show();
			// A missing internet connection closes the screen after the toast. Other errors leave
			// it open.
			if (this.passingInfoControllerRequestError.getError() == ControllerRequestError.TypeOfError.InternetConnectionNotFound) {
				finish();
			}
		}
		//--------Temporary method to mesure the time---------//
		this.endTime = System.currentTimeMillis();
		Log.i("PlaceDetailsScreen", "Time: " + (this.endTime - this.initTime));
	}

	//=========================
	// AUXILIAR METHODS
	//=========================
	public String RemoveTagNames(String _name) {
		// Unlike the first tab's version, this one capitalizes the first letter.
		if (_name == null)return "";
		int n = _name.indexOf("_");

		// With no underscore, or one at index 0, the whole name is returned capitalized and not
		// shortened. For example, "abc" becomes "Abc".
		if (n <= 0) {
			String aux = _name.substring(0, 1).toUpperCase() + _name.substring(1, _name.length());
			return aux;
		} else {
			// Otherwise the text after the first underscore is capitalized and cut to 15
			// characters. For example, "L_linha" becomes "Linha".
			String aux = _name.substring(n + 1, _name.length());
			aux = aux.substring(0, 1).toUpperCase() + aux.substring(1, aux.length());
			return (aux.substring(0, aux.length() < 15 ? aux.length(): 15));
		}
	}

	public void postGetPassingInfo() {
		// loading is cleared before drawing, so a configuration change after this redraws from the
		// list instead of waiting for a request.
		this.loading = false;
		this.printTitleRow();
		this.printAllPassingsRows();
	}

	/**
	 * execute calls postGetPassingInfo on the activity held by PostControllerRequestCommand, which
	 * setActivity can move to a recreated instance.
	 */
	public class UpdateNextDeparturesCommand extends PostControllerRequestCommand<PlaceDetailsScreenThirdTab> {

		public UpdateNextDeparturesCommand(PlaceDetailsScreenThirdTab object) {
			super(object);
		}

		@Override
		public void execute() {
			this.activity.postGetPassingInfo();
		}

	}

	/**
	 * Keeps only the auto-show messages whose code matches no message in the local store, then
	 * opens one dialog for them if any remain.
	 */
	public void showAutoMessages(Context mContext, ArrayList<Message> msgs) {

		ArrayList<Message> autoShow = new ArrayList<>();
		boolean found=false;

		MessageLocalModel messageLM = new MessageLocalModel(mContext);
		// The local store is opened only around fetchAll and closed before the loops.
		messageLM.open();
		ArrayList<Message> msgLocal = messageLM.fetchAll();
		messageLM.close();


		for (Message iterator : msgs) {
			if (iterator.isAutoShow()) {
				// found is reset for each candidate message.
				found=false;
				for (Message messageLocal : msgLocal) {
					// Codes are compared with ==.
					if (messageLocal.getCode() == iterator.getCode()) {
						found=true;
						break;
					}
				}
				if(!found)
					autoShow.add(iterator);
			}
		}

		if (autoShow.size() > 0) {
			new ChangeLogDialog(mContext).show(autoShow);
		}

	}


	/**
	 * State kept across a configuration change so the departures are redrawn without a new request,
	 * or a request still loading ends in the new activity, and the refresh throttle carries over.
	 */
	private class DataToStore {
		public Place place;
		public Calendar lastRefreshDate;
		public ArrayList<PassingInfo> passingsInfo;
		public boolean loading;
		/**
		 * Only read back when loading is true.
		 */
		public ControllerRequestError passingInfoControllerRequestError;
		public UpdateNextDeparturesCommand updateNextDeparturesCommand;
	}
}
