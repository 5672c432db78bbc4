/*
 * Plain holder for one place's weather: every value stays the String the service gave, with no
 * parsing or checks, and the forecast days are WeekInfo entries. MyApplication keeps one instance
 * as the shared last-fetched weather and starts it as an empty new object.
 */
package com.dorvaza.pojo;

import java.util.ArrayList;

/**
 * The weather of one place as the weather and sunrise/sunset services give it. Every String
 * field starts null until its setter runs; the forecast list starts empty.
 */
public class WeatherInfo {
	private String location;
	private String degreeType;
	private String latitude;
	private String longitude;
	private String temparature;
	/**
	 * Kept as text; it must be parsed to an int before MyApplication.GetImageNameFromWeatherCode
	 * can pick a picture, and codes outside that table fall back to cloudy.
	 */
	private String skyCode;
	private String weatherType;
	private String date;
	private String humidity;
	private String wind;
	private String sunrise;
	private String sunset;
	/**
	 * Starts as an empty list so readers can iterate without a null check; setWeekInfo replaces
	 * the list object itself, so passing null there brings the null back.
	 */
	private ArrayList<WeekInfo> weekInfo = new ArrayList<WeekInfo>();

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDegreeType() {
		return degreeType;
	}

	public void setDegreeType(String degreeType) {
		this.degreeType = degreeType;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getTemparature() {
		return temparature;
	}

	public void setTemparature(String temparature) {
		this.temparature = temparature;
	}

	public String getSkyCode() {
		return skyCode;
	}

	public void setSkyCode(String skyCode) {
		this.skyCode = skyCode;
	}

	public String getWeatherType() {
		return weatherType;
	}

	public void setWeatherType(String weatherType) {
		this.weatherType = weatherType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getSunrise() {
		return sunrise;
	}

	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	public String getSunset() {
		return sunset;
	}

	public void setSunset(String sunset) {
		this.sunset = sunset;
	}

	public ArrayList<WeekInfo> getWeekInfo() {
		// Returns the live list, so callers adding to it change this object's forecast.
		return weekInfo;
	}

	public void setWeekInfo(ArrayList<WeekInfo> weekInfo) {
		this.weekInfo = weekInfo;
	}

}
