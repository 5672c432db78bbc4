/*
 * Plain string holder for one forecast day, with no parsing or checks; WeatherInfo keeps a list of
 * these as its forecast.
 */
package com.dorvaza.pojo;

/**
 * One day of the forecast strip. The weather image holds the day's sky code.
 */
public class WeekInfo {
	private String weekShortDay;
	private String minTemperature;
	private String maxTemperature;
	/**
	 * Needs parsing to an int and a lookup through MyApplication.GetImageNameFromWeatherCode
	 * before it names a drawable.
	 */
	private String weatherImage;

	public String getWeekShortDay() {
		return weekShortDay;
	}

	public void setWeekShortDay(String weekShortDay) {
		this.weekShortDay = weekShortDay;
	}

	public String getMinTemperature() {
		return minTemperature;
	}

	public void setMinTemperature(String minTemperature) {
		this.minTemperature = minTemperature;
	}

	public String getMaxTemperature() {
		return maxTemperature;
	}

	public void setMaxTemperature(String maxTemperature) {
		this.maxTemperature = maxTemperature;
	}

	public String getWeatherImage() {
		return weatherImage;
	}

	public void setWeatherImage(String weatherImage) {
		this.weatherImage = weatherImage;
	}

}
