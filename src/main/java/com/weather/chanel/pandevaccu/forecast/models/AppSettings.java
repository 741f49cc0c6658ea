/*
 * Holds a temperature and wind-speed unit pair as strings, defaulting to "C" and "Kmh".
 */
package com.weather.chanel.pandevaccu.forecast.models;

public class AppSettings {
	public String temperature = "C";
	public String windSpeed = "Kmh";
	
	public AppSettings() {
		
	}
	
	public AppSettings(String temperature,String windSpeed) {		
		this.temperature = temperature;
		this.windSpeed = windSpeed;
	}
}
