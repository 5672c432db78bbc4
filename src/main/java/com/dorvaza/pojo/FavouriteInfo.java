/*
 * Plain data holder for one favourite location's weather: location, weather type, id, temperature,
 * degree unit and a visibility flag, each read and written through a getter and setter with no
 * validation or conversion.
 */
package com.dorvaza.pojo;

public class FavouriteInfo {
	private String location;
	private String weatherType;
	private String favouriteId;
	private String degreeType;

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	private String temperature;
	
	public String getDegreeType() {
		return degreeType;
	}

	public void setDegreeType(String degreeType) {
		this.degreeType = degreeType;
	}

	public String getFavouriteId() {
		return favouriteId;
	}

	public void setFavouriteId(String favouriteId) {
		this.favouriteId = favouriteId;
	}
	
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getWeatherType() {
		return weatherType;
	}

	public void setWeatherType(String weatherType) {
		this.weatherType = weatherType;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	/**
	 * Starts false, so a newly created favourite reports not visible until setVisible(true) is
	 * called.
	 */
	private boolean isVisible = false;

}
