/*
 * Wraps a list of ArrivalList objects, each holding its own arrivals.
 */
package com.mellavio.transitprediction.MBTA.Model;

import java.util.List;

public class ArrivalListGroups {
	List<ArrivalList> arrivalLists;

	public List<ArrivalList> getArrivalLists() {
		return arrivalLists;
	}
}
