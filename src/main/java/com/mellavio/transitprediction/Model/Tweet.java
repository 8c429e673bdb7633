package com.mellavio.transitprediction.Model;

/**
 * One post of the agency's feed as a list row shows it. Nothing fetches these; the fields are
 * set through the constructor.
 */
public class Tweet {
	String text;
	String userName;
	String timeAgo;
	String profileImageUrl;

	public Tweet(String text, String userName, String timeAgo, String profileImageUrl) {
		this.text = text;
		this.userName = userName;
		this.timeAgo = timeAgo;
		this.profileImageUrl = profileImageUrl;
	}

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
