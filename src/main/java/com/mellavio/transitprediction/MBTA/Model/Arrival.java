/*
 * One arrival's stop, headsign, vehicle and seconds, with the seconds stored as text.
 */
package com.mellavio.transitprediction.MBTA.Model;

public class Arrival {
	String stopName;
	String headsign;
	String seconds;
	ArrivalVehicle vehicle;

	public String getStopName() {
		return stopName;
	}

	public String getHeadsign() {
		return headsign;

	}

	public ArrivalVehicle getVehicle() {
		return vehicle;
	}

	/**
	 * Parses on every call, so null or non-numeric text throws NumberFormatException.
	 */
	public int getSeconds() {
		return Integer.parseInt(seconds);
	}

}
