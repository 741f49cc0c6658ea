/*
 * Address component with long and short names and a types list that starts empty, not null.
 */
package com.weather.chanel.pandevaccu.forecast.models.address;

import java.util.ArrayList;

public class Components {

	public String long_name = "";
	public String short_name = "";
	public ArrayList<String> types = new ArrayList<String>();

}
