/*
 * Enumerates pressure units, each holding its unit string; getList turns each constant into a
 * display label through WeatherUtils.getLabel.
 */
package com.weather.chanel.pandevaccu.forecast.models;

import android.content.Context;

import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {

	/**
	 * Declaration order fixes ordinal() and the order of getList, so list index i belongs to
	 * values()[i].
	 */
	mmHg("mmHg"), inHg("inHg"), hPa("hPa"), mbar("mbar");
	protected String value;

	private Pressure(String name) {
		this.value = name;
	}

	public static List<String> getList(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		for (Pressure unit : values()) {
			list.add(WeatherUtils.getLabel(context, unit));
		}
		return list;

	}

	public String getValue() {
		return value;
	}
}
