/*
 * Holds a line direction's display title and the tag matched against stops' towards values; the
 * one-argument form uses the same text for both.
 */
package com.mellavio.ttctransit.model;

/**
 * A direction of a line: its title and the towards value that its stops carry. The one-argument
 * form, from the distinct towards values, uses the towards value for both.
 */
public class Direction {
    private String title;
    private String tag;

    public Direction(String title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    public Direction(String towards) {
        // Direction("Northbound") has both its title and its tag set to "Northbound".
        this(towards, towards);
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }
}
