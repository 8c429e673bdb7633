/*
 * Describes a transit agency: its service city and coordinates, title, region, tag, maps, social
 * and weather ids, and an image set at runtime. A Gson built with
 * excludeFieldsWithoutExposeAnnotation reads and writes only the fields marked @Expose, and img
 * has no such mark, so it stays local. getAllFields joins several text fields into one lowercase
 * string.
 */
package com.mellavio.transitprediction.Model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Locale;

public class Agency {
	/**
	 * Pairs a map's title with its name, and Gson exposes both.
	 */
	public static class AgencyMap {
		@Expose
		String title;
		@Expose
		String name;


		public AgencyMap(String title, String name) {
			this.title = title;
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getTitle() {
			return title;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	@Expose
	public String city; //city of service


	@Expose
	public int dbVersion; // db version


	/**
	 * Coordinates are kept as strings, not numbers.
	 */
	@Expose
	public String lat; //latitude of service


	@Expose
	public String lon; //longitude of service


	@Expose
	public List<AgencyMap> maps; //list of all maps


	@Expose
	public String regionTitle;
	@Expose
	public String tag;
	@Expose
	public String title; //name of service
	@Expose
	public String twitterId; //twitter id
	@Expose
	public String weatherCity; //city for weather information
	//variable fields
	public Drawable img = null;

	/**
	 * Joins tag, title, regionTitle and city and lowercases them in the default locale;
	 * regionTitle and city have no space between them, so tag T1, title Metro, regionTitle East
	 * and city Ville give t1 metro eastville. A null field appears as the text null.
	 */
	public String getAllFields() {
		return (tag + " " + title + " " + regionTitle + city).toLowerCase((Locale.getDefault()));

	}

	public String getCity() {
		return city;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public Drawable getImg() {
		return img;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public List<AgencyMap> getMaps() {
		return maps;
	}

	public String getRegionTitle() {
		return regionTitle;
	}

	public String getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	public String getTwitterId() {
		return twitterId;
	}

	public String getWeatherCity() {
		return weatherCity;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	public void setImg(Drawable img) {
		this.img = img;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setMaps(List<AgencyMap> maps) {
		this.maps = maps;
	}

	public void setRegionTitle(String regionTitle) {
		this.regionTitle = regionTitle;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTwitterId(String twitterId) {
		this.twitterId = twitterId;
	}

	public void setWeatherCity(String weatherCity) {
		this.weatherCity = weatherCity;
	}
}
