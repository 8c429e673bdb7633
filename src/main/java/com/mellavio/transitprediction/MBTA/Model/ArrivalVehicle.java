package com.mellavio.transitprediction.MBTA.Model;

/**
 * The vehicle of one Arrival.
 */
public class ArrivalVehicle {
}
