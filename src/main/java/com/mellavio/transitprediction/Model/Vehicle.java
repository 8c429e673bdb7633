/*
 * Holds one vehicle's id, position, heading, report age and predictability, all as strings, along
 * with a layout code taken from ARROW, BUS or SUBWAY.
 */
package com.mellavio.transitprediction.Model;

public class Vehicle {
	final static public int ARROW = 0;
	final static public int BUS = 1;
	final static public int SUBWAY = 2;
	/**
	 * Starts as ARROW, value 0; neither constructor sets it, and only setLayout changes it.
	 */
	int layout = ARROW;
	String heading;
	String id, isPredictable;
	String lon;
	String lat;
	String secSinceReport;


	/**
	 * Leaves every string null and the layout at ARROW.
	 */
	public Vehicle() {
	}

	/**
	 * Copies each argument into its field as given, and no value is parsed or checked here.
	 */
	public Vehicle(String id, String lat, String lon, String secSinceReport, String heading, String isPredictable) {
		this.id = id;
		this.lat = lat;
		this.lon = lon;
		this.secSinceReport = secSinceReport;
		this.heading = heading;
		this.isPredictable = isPredictable;
	}

	public String getHeading() {
		return heading;
	}

	public String getId() {
		return id;
	}

	public String getIsPredictable() {
		return isPredictable;
	}

	public String getLat() {
		return lat;
	}

	public int getLayout() {
		return layout;
	}

	public String getLon() {
		return lon;
	}

	public String getSecSinceReport() {
		return secSinceReport;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsPredictable(String isPredictable) {
		this.isPredictable = isPredictable;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setSecSinceReport(String secSinceReport) {
		this.secSinceReport = secSinceReport;
	}
}
