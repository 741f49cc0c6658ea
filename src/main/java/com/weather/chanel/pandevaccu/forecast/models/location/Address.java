package com.weather.chanel.pandevaccu.forecast.models.location;

import java.io.Serializable;

/**
 * formatted_address and geometry start null and id starts at 0; country and city start empty.
 */
public class Address implements Serializable{
	private String formatted_address;
	private Geometry geometry;
	private int id;
	/**
	 * False unless set by the two-argument constructor or setAdView.
	 */
	private boolean isAdView = false;
	public boolean isCurrentAddress = false;

	public String country = "";

	public String city = "";

	/**
	 * @return the formatted_address
	 */
	public String getFormatted_address() {
		return formatted_address;
	}

	/**
	 * @return the geometry
	 */
	public Geometry getGeometry() {
		return geometry;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	public boolean isAdView() {
		return isAdView;
	}

	public void setAdView(boolean isAdView) {
		this.isAdView = isAdView;
	}

	/**
	 * @param formatted_address
	 *            the formatted_address to set
	 */
	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	/**
	 * @param geometry
	 *            the geometry to set
	 */
	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	public Address() {
	}

	/**
	 * Leaves geometry null and id 0, so callers must not expect coordinates from these entries.
	 */
	public Address(String formatted_address, boolean isAdView) {
		this.formatted_address = formatted_address;
		this.isAdView = isAdView;
	}

}
