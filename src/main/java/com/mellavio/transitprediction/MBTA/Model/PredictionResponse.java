/*
 * Top of the tree, which runs from modes to routes, directions and then arrivals.
 */
package com.mellavio.transitprediction.MBTA.Model;

import java.util.List;

public class PredictionResponse {
	List<Mode> modes;

	public List<Mode> getModes() {
		return modes;
	}


}
