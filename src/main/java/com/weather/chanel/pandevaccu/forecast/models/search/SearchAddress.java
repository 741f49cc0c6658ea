/*
 * Serializable search reply: a list of SearchAddressEntity results, null until assigned, and a key
 * string.
 */
package com.weather.chanel.pandevaccu.forecast.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable{

    public List<SearchAddressEntity> results;
    public String key = "";

}
