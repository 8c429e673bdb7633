/*
 * A read-only holder of a post's text, author, ready-made time label and avatar address. It has no
 * setters, so only same-package code or reflection fills it.
 */
package com.mellavio.transitprediction.Model;

/**
 * One post of the agency's feed as a list row shows it. Nothing fetches these.
 */
public class Tweet {
	String text;
	String userName;
	String timeAgo;
	String profileImageUrl;

	public String getText() {
		return text;
	}

	public String getUserName() {
		return userName;
	}

	public String getTimeAgo() {
		return timeAgo;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}
}
