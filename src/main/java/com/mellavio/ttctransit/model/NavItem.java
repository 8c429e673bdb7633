/*
 * Holds one navigation drawer row: a titled entry with an id and an optional icon, a weather row,
 * or a transit message row. layout serves as the row's view type. Rows built from Weather or
 * TransitMessage keep id 0, a null icon and the empty title.
 */
package com.mellavio.ttctransit.model;

import android.graphics.drawable.Drawable;

import com.mellavio.transitprediction.Model.TransitMessage;
import com.mellavio.transitprediction.Model.Weather;

/**
 * One row of the navigation drawer; the layout number is its view type in NavigationAdapter.
 * The title starts empty, since the adapter compares every title before "Rate App".
 */
public class NavItem {
    private int id;
    /**
     * Starts as "" so that weather and message rows, whose constructors never set a title, give ""
     * rather than null to title comparisons.
     */
    private String title = "";
    private Drawable icon;
    private int layout;
    private Weather weather;
    private TransitMessage transitMessage;
    private String agency;

    public NavItem(int id, String title, Drawable icon, int layout) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.layout = layout;
    }

    public NavItem(int id, String title, int layout) {
        // Leaves the icon null.
        this(id, title, null, layout);
    }

    /**
     * A weather row; its weather can be replaced later through setWeather, without building a new
     * item.
     */
    public NavItem(Weather weather, int layout) {
        this.weather = weather;
        this.layout = layout;
    }

    public NavItem(TransitMessage transitMessage, int layout) {
        this.transitMessage = transitMessage;
        this.layout = layout;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getLayout() {
        return layout;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public TransitMessage getTransitMessage() {
        return transitMessage;
    }

    public String getAgency() {
        return agency;
    }
}
