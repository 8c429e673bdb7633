/*
 * Holds one alert as parsed from JSON and turns its epoch timestamp into a Date or a short
 * relative label.
 */
package com.mellavio.transitprediction.MBTA.Model;

import java.util.Date;

/**
 * A service alert as the backend sends it. mode 1 is the subway; effectDate is in epoch
 * milliseconds (0 when the alert has none).
 */
public class ServiceAlert {
	String title;
	String description;
	int mode;
	long effectDate;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * A new Date on each call, or null when the alert has no effect date.
	 */
	public Date getEffectDate() {
		return effectDate == 0 ? null : new Date(effectDate);
	}

	/**
	 * "5 min ago", "3 h ago", "2 d ago" from the effect date; "in 3 h" for a date still ahead;
	 * "" without a date.
	 */
	public String getTimeAgo() {
		if (effectDate == 0)
			return "";
		long diff = System.currentTimeMillis() - effectDate;
		long minutes = Math.abs(diff) / 60000;
		// Integer division floors each unit. 125 minutes gives 125 / 60 = 2, so "2 h". 3000
		// minutes gives 3000 / 1440 = 2, so "2 d". Under a minute gives "0 min".
		String span = minutes < 60 ? minutes + " min" : minutes < 24 * 60 ? (minutes / 60) + " h" : (minutes / (24 * 60)) + " d";
		return diff >= 0 ? span + " ago" : "in " + span;
	}
}
