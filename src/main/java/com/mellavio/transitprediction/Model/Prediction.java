/*
 * Carries one prediction entry: branch, direction, route and route title, lists of minutes,
 * vehicles and trips as strings, a display name, a tracking flag and a layout code. The layout
 * code picks one of the constants below and defaults to Realtime. The constructors differ in which
 * fields they fill, and the setters can change any field afterward.
 */
package com.mellavio.transitprediction.Model;

import java.util.List;

/**
 * The layout codes are distinct ints from 0 to 6, and only Realtime, value 0, matches the field
 * default.
 */
public class Prediction { //possible layouts
	public final static int Blank = 3;
	public final static int Button = 4;
	public final static int Disabled = 2;
	public final static int Help = 5;
	public final static int Realtime = 0;
	public final static int Scheduled = 1;
	public final static int Service_Alert = 6;
	String branch;

	String displayName = null;

	String towards;
	String routeTitle;
	/**
	 * Defaults to true, and only setCanTrackBuses changes it.
	 */
	private boolean canTrackBuses = true;
	private int layout = Realtime;
	String route;
	/**
	 * Constructors and setters store the caller's list references, so later edits to those lists
	 * show through here.
	 */
	List<String> minutes, vehicle;

	public List<String> getTrips() {
		return trips;
	}

	List<String> trips;


	/**
	 * Leaves layout at Realtime, canTrackBuses true and every other field null.
	 */
	public Prediction() {

	}

	public Prediction(int layout) {
		this.layout = layout;
	}

	public Prediction(String branch, int layout) {
		this.branch = branch;
		this.layout = layout;
	}

	/**
	 * Takes no layout, so the layout stays Realtime.
	 */
	public Prediction(String branch, String towards, String routeTitle, String route, List<String> minutes, List<String> vehicle, List<String> trips) {
		this.branch = branch;
		this.towards = towards;
		this.routeTitle = routeTitle;
		this.route = route;
		this.minutes = minutes;
		this.vehicle = vehicle;
		this.trips = trips;

	}

	/**
	 * Sets no trips, so getTrips returns null.
	 */
	public Prediction(String branch, String towards, String routeTitle, String route, List<String> minutes, List<String> vehicle, int layout) {
		this.branch = branch;
		this.towards = towards;
		this.routeTitle = routeTitle;
		this.route = route;
		this.minutes = minutes;
		this.vehicle = vehicle;
		this.layout = layout;
	}

	public String getBranch() {
		return branch;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getLayout() {
		return layout;
	}

	public List<String> getMinutes() {
		return minutes;
	}

	public String getRoute() {
		return route;
	}

	public String getRouteTitle() {
		return routeTitle;
	}

	public String getTowards() {
		return towards;
	}

	public List<String> getVehicle() {
		return vehicle;
	}
	public boolean isCanTrackBuses() {
		return canTrackBuses;
	}
	public void setBranch(String branch) {
		this.branch = branch;
	}

	public void setCanTrackBuses(boolean canTrackBuses) {
		this.canTrackBuses = canTrackBuses;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setMinutes(List<String> minutes) {
		this.minutes = minutes;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public void setRouteTitle(String routeTitle) {
		this.routeTitle = routeTitle;
	}

	public void setTowards(String towards) {
		this.towards = towards;
	}

	public void setTrips(List<String> trips) {
		this.trips = trips;
	}

	public void setVehicle(List<String> vehicle) {
		this.vehicle = vehicle;
	}
}
