/*
 * Serializable wrapper for a list of AddressLocation results; the list is null until setResults is
 * called, and no serialVersionUID is declared.
 */
package com.weather.chanel.pandevaccu.forecast.models.address;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class CurrentLocation implements Serializable{

	ArrayList<AddressLocation> results;

	public ArrayList<AddressLocation> getResults() {
		return results;
	}

	public void setResults(ArrayList<AddressLocation> results) {
		this.results = results;
	}
}
