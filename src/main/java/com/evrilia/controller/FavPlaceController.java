package com.evrilia.controller;

import android.content.Context;

import com.evrilia.ProjectConfiguration;
import com.evrilia.R;
import com.evrilia.datatype.FavoritePlace;
import com.evrilia.localdatabase.model.FavoritePlaceLocalModel;

import java.util.ArrayList;

/**
 * Controller that handles some logic regarding Favorite Places. Responsible to
 * manage an instance of a FavoritePlaceLocalModel
 */
public class FavPlaceController {

	private FavoritePlaceLocalModel favPlaceLocalModel;

	/**
	 * The context serves both the local model and the server URL, which is filled in only when
	 * none is set yet.
	 */
	public FavPlaceController(Context context) {
		favPlaceLocalModel = new FavoritePlaceLocalModel(context);
		if (ProjectConfiguration.serverURL == null)
			ProjectConfiguration.serverURL = context.getString(R.string.server);
	}

	/**
	 * Each method opens the model, does one operation and closes it. Any exception from open or the
	 * operation is turned into false or null, so those values also stand for failure.
	 */
	public boolean storePlaceInLocalDB(FavoritePlace place) {
		try {
			favPlaceLocalModel.open();
			return favPlaceLocalModel.insert(place);
		} catch (Exception e) {
			return false;
		} finally {
			favPlaceLocalModel.close();
		}

	}

	/**
	 * Null means either no place with this code or a failed lookup.
	 */
	public FavoritePlace getPlaceInLocalDB(String placeCode) {
		try {
			favPlaceLocalModel.open();
			return favPlaceLocalModel.getByPlaceCode(placeCode);
		} catch (Exception e) {
			return null;
		} finally {
			favPlaceLocalModel.close();
		}
	}

	
	public boolean removePlaceInLocalDB(FavoritePlace place) {
		try {
			favPlaceLocalModel.open();
			return favPlaceLocalModel.delete(place);
		} catch (Exception e) {
			return false;
		} finally {
			favPlaceLocalModel.close();
		}

	}

	public ArrayList<FavoritePlace> getStoredPlaces(boolean ordered) {
		try {
			favPlaceLocalModel.open();
			return favPlaceLocalModel.fetchAll(ordered);
		} catch (Exception e) {
			return null;
		} finally {
			favPlaceLocalModel.close();
		}

	}

}
