/*
 * Wraps the routes of one mode inside a PredictionResponse.
 */
package com.mellavio.transitprediction.MBTA.Model;

import java.util.List;

public class Mode {
	List<Route> routes;

	public List<Route> getRoutes() {
		return routes;
	}

}
