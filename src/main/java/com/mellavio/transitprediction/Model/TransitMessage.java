/*
 * A plain holder that Gson fills from the backend's message list; its fields stay package-private.
 */
package com.mellavio.transitprediction.Model;

/**
 * A message of the city's transit service: a title shown in the drawer and the page it opens.
 */
public class TransitMessage {
	String title;
	String url;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
