/*
 * Describes one segment of a requested route: boarding and alighting places, visit time, provider
 * and line codes, a trip id and a tram id. toJSONObject serializes it with camelCase keys and
 * nests the two Places through their own toJSONObject. Request.toJSONObject calls it for every
 * element of its route list.
 */
package com.evrilia.datatype;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Track implements Serializable {

	private static final long serialVersionUID = 4703742923319017679L;
	private Place in;
	private Place out;
	private int visitTime;
	private String providerCode;
	private String lineCode;
	/**
	 * Filled from the constructor's tripId argument and sent under the key tripIdInfoPub.
	 */
	private int tripIdInfoPub;
	private int tramId;
	
	public Track(Place in, Place out, int visitTime, String providerCode, String lineCode, int tripId, int tramId) {
		super();
		this.in = in;
		this.out = out;
		this.visitTime = visitTime;
		this.providerCode = providerCode;
		this.lineCode = lineCode;
		this.tripIdInfoPub = tripId;
		this.tramId = tramId;
	}

	public Place getIn() {
		return in;
	}

	public void setIn(Place in) {
		this.in = in;
	}

	public Place getOut() {
		return out;
	}

	public void setOut(Place out) {
		this.out = out;
	}

	public int getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(int visitTime) {
		this.visitTime = visitTime;
	}

	public String getProviderCode() {
		return providerCode;
	}

	public void setProviderCode(String providerCode) {
		this.providerCode = providerCode;
	}

	public String getLineCode() {
		return lineCode;
	}

	public void setLineCode(String lineCode) {
		this.lineCode = lineCode;
	}

	public int getTripIdInfoPub() {
		return tripIdInfoPub;
	}

	public void setTripIdInfoPub(int tripIdInfoPub) {
		this.tripIdInfoPub = tripIdInfoPub;
	}

	public int getTramId() {
		return tramId;
	}

	public void setTramId(int tramId) {
		this.tramId = tramId;
	}
	
	/**
	 * Both in and out must be non-null, because each is converted through Place.toJSONObject
	 * before any scalar field is written.
	 */
	public JSONObject toJSONObject() throws JSONException{
		
		JSONObject trackObject = new JSONObject();
		
		trackObject.accumulate("in", this.in.toJSONObject());
		trackObject.accumulate("out", this.out.toJSONObject());
		trackObject.accumulate("visitTime", this.visitTime);
		trackObject.accumulate("providerCode", this.providerCode);
		trackObject.accumulate("lineCode", this.lineCode);
		trackObject.accumulate("tripIdInfoPub", this.tripIdInfoPub);
		trackObject.accumulate("tramId", this.tramId);
		
		return trackObject;
	}

}
