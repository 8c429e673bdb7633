/*
 * Holds one stop of a route and direction, with its coordinates kept as text. The constructors
 * chain from 7 to 8 to 9 arguments, and the 10-argument form builds on the 8-argument one. Any
 * field a constructor skips keeps its default: id, sortOrder and distance stay 0, and agency stays
 * null. The empty constructor is filled field by field through the setters.
 */
package com.mellavio.ttctransit.model;

/**
 * A stop of one route and direction, as stored in the transit database, in favorites or in
 * recent stops. Coordinates are kept as the text the databases hold.
 */
public class Stop {
    private int id;
    /**
     * Defaults to "" rather than null. No setter exists for it, so a Stop built empty always keeps
     * "".
     */
    private String tag = "";
    private String title;
    private String lat;
    private String lon;
    private String stopId;
    private String towards;
    /**
     * Defaults to "" until a constructor or setRoute sets it.
     */
    private String route = "";
    private int sortOrder;
    private String agency;
    /**
     * Distance from a searched point. Only the 9-argument constructor sets it, so stops from every
     * other path report 0.
     */
    private float distance;
    private String url;
    private String details;

    /**
     * Used to fill a stop field by field; tag, id, sortOrder and distance cannot be set this way.
     */
    public Stop() {
    }

    public Stop(String tag, String title, String lat, String lon, String stopId, String towards, String route) {
        this.tag = tag;
        this.title = title;
        this.lat = lat;
        this.lon = lon;
        this.stopId = stopId;
        this.towards = towards;
        this.route = route;
    }

    public Stop(String tag, String title, String lat, String lon, String stopId, String towards, String route, String agency) {
        this(tag, title, lat, lon, stopId, towards, route);
        this.agency = agency;
    }

    public Stop(String tag, String title, String lat, String lon, String stopId, String towards, String route, String agency, float distance) {
        this(tag, title, lat, lon, stopId, towards, route, agency);
        this.distance = distance;
    }

    /**
     * Adds the row id and sortOrder on top of the 8-argument form, so distance stays 0.
     */
    public Stop(int id, String tag, String title, String lat, String lon, String stopId, String towards, String route, int sortOrder, String agency) {
        this(tag, title, lat, lon, stopId, towards, route, agency);
        this.id = id;
        this.sortOrder = sortOrder;
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getStopId() {
        return stopId;
    }

    public String getTowards() {
        return towards;
    }

    public String getRoute() {
        return route;
    }

    public String getAgency() {
        return agency;
    }

    public float getDistance() {
        return distance;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public void setTowards(String towards) {
        this.towards = towards;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
