/*
 * One route's id and name, plus its directions, each direction an ArrivalList of arrivals.
 */
package com.mellavio.transitprediction.MBTA.Model;

import java.util.List;

public class Route {
	String id;
	String name;
	List<ArrivalList> directions;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<ArrivalList> getDirections() {
		return directions;
	}
}
