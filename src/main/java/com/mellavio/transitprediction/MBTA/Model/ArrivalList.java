/*
 * Wraps a list of arrivals; Route uses one for each direction.
 */
package com.mellavio.transitprediction.MBTA.Model;

import java.util.List;

public class ArrivalList {
	List<Arrival> arrivals;

	public List<Arrival> getArrivals() {
		return arrivals;
	}

}
