/*
 * Stand-in for SupportMapFragment of Google's map SDK, a map renderer that no package registry
 * serves. A support fragment that shows a plain placeholder instead of map tiles and hands its one
 * GoogleMap to getMapAsync's callbacks on the main thread once its view exists.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Callbacks asked for before the view existed. */
	private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null)
			map = new GoogleMap(inflater.getContext());
		TextView placeholder = new TextView(inflater.getContext());
		placeholder.setText("Map");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.LTGRAY);
		placeholder.setTextColor(Color.DKGRAY);
		return placeholder;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		for (OnMapReadyCallback callback : waiting)
			post(callback);
		waiting.clear();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (getView() == null)
			waiting.add(callback);
		else
			post(callback);
	}

	private void post(final OnMapReadyCallback callback) {
		handler.post(() -> callback.onMapReady(map));
	}

	/**
	 * Drops callbacks not yet run and stops the map's location updates.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		if (map != null)
			map.setMyLocationEnabled(false);
	}
}
