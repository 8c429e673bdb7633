/*
 * Weather for a city or a pair of coordinates: temperatures, condition and wind. The fields marked
 * @Expose are filled from the JSON that WeatherFetcher's Gson parses, and that Gson skips the
 * others. whichTemperature and icon are filled only through their setters.
 */
package com.mellavio.transitprediction.Model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;

public class Weather {
	@Expose
	String cityName;
	@Expose
	double lat;
	@Expose
	double lon;
	@Expose
	int temp;
	@Expose
	int tempMax;
	@Expose
	int tempMin;
	@Expose
	String weatherCondition;
	@Expose
	double windDegree;
	@Expose
	int windSpeed;
	//extra fields
	String whichTemperature;
	Drawable icon;


	/**
	 * Returns temp unchanged, the same value getFahrenheit treats as Celsius.
	 */
	public int getCelsius() {
		return temp;
	}

	public String getCityName() {
		return cityName;
	}

	/**
	 * Integer math truncates each step: temp 21 gives 189 / 5 = 37, plus 32 makes 69 where the
	 * exact value is 69.8; temp -3 gives -27 / 5 = -5, plus 32 makes 27.
	 */
	public int getFahrenheit() {
		return ((9 * temp) / 5) + 32;
	}

	public Drawable getIcon() {
		return icon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	/**
	 * Returns temp as text, while getCelsius returns the int.
	 */
	public String getTemp() {
		return String.valueOf(temp);
	}

	public int getTempMax() {
		return tempMax;
	}

	public int getTempMin() {
		return tempMin;
	}

	public String getWeatherCondition() {
		return weatherCondition;
	}

	public String getWhichTemperature() {
		return whichTemperature;
	}

	public double getWindDegree() {
		return windDegree;
	}

	public String getWindSpeed() {
		return String.valueOf(windSpeed);
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	public void setTempMax(int tempMax) {
		this.tempMax = tempMax;
	}

	public void setTempMin(int tempMin) {
		this.tempMin = tempMin;
	}

	public void setWeatherCondition(String weatherCondition) {
		this.weatherCondition = weatherCondition;
	}

	public void setWhichTemperature(String whichTemperature) {
		this.whichTemperature = whichTemperature;
	}

	public void setWindDegree(double windDegree) {
		this.windDegree = windDegree;
	}

	public void setWindSpeed(int windSpeed) {
		this.windSpeed = windSpeed;
	}
}
