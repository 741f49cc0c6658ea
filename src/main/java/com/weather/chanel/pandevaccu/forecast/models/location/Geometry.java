/*
 * Wraps one Location; both classes are Serializable, so the pair can travel inside a Bundle
 * together.
 */
package com.weather.chanel.pandevaccu.forecast.models.location;

import java.io.Serializable;

public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
