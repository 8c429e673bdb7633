package com.mellavio.transitprediction.MBTA.Model;

/**
 * The vehicle of one Arrival: its id and last reported position.
 */
public class ArrivalVehicle {
	String id;
	double lat;
	double lon;

	public String getId() {
		return id;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
