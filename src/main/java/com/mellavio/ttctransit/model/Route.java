/*
 * Holds a transit line's tag, title and two hex colours, without '#'. The four-argument form is
 * used for database lines and leaves id 0 and agency null. The six-argument form adds a saved
 * line's row id and agency.
 */
package com.mellavio.ttctransit.model;

/**
 * A line of the transit database, or a saved line (with its row id and agency). Colours are hex
 * without '#'.
 */
public class Route {
    private int id;
    private String tag;
    private String title;
    private String color;
    private String oppositeColor;
    private String agency;

    public Route(String tag, String title, String color, String oppositeColor) {
        this.tag = tag;
        this.title = title;
        this.color = color;
        this.oppositeColor = oppositeColor;
    }

    public Route(int id, String tag, String title, String color, String oppositeColor, String agency) {
        // Delegates the shared fields first, then sets the two the short form leaves out.
        this(tag, title, color, oppositeColor);
        this.id = id;
        this.agency = agency;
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

    public String getColor() {
        return color;
    }

    public String getOppositeColor() {
        return oppositeColor;
    }
}
