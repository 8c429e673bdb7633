/*
 * Holds one row of StopListAdapter. Each constructor sets the row type plus a single payload,
 * leaving the other payloads null, so callers must read the getter that matches the type. For
 * example, NearbyFragment reads getStop only when the type is 2.
 */
package com.mellavio.ttctransit.model;

import com.mellavio.transitprediction.MBTA.Model.ServiceAlert;
import com.mellavio.transitprediction.Model.Tweet;

/**
 * One row of StopListAdapter: a stop, a line, a header text, a tweet or a service alert, with the
 * row type that picks its layout.
 */
public class ListItem {
    private int type;
    private Stop stop;
    private Route route;
    private String header;
    private Tweet tweet;
    private ServiceAlert serviceAlert;

    public ListItem(int type) {
        // Used alone, this constructor makes a row with no payload at all; every getter except
        // getType returns null.
        this.type = type;
    }

    public ListItem(Stop stop, int type) {
        this(type);
        this.stop = stop;
    }

    public ListItem(Route route, int type) {
        this(type);
        this.route = route;
    }

    public ListItem(String header, int type) {
        this(type);
        this.header = header;
    }

    public ListItem(ServiceAlert serviceAlert, int type) {
        this(type);
        this.serviceAlert = serviceAlert;
    }

    public int getType() {
        return type;
    }

    public Stop getStop() {
        return stop;
    }

    public Route getRoute() {
        return route;
    }

    public String getHeader() {
        return header;
    }

    public Tweet getTweet() {
        return tweet;
    }

    public ServiceAlert getServiceAlert() {
        return serviceAlert;
    }
}
