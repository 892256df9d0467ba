/*
 * Pairs a device location with its geotags for the location-changed API call, which accepts either
 * of them being null.
 */
package com.zallavex.spns.client.android;

import android.location.Location;

public class SPNSLocation {
    public Location location;
    public SPNSGeotags geotags;

    public SPNSLocation(Location location, SPNSGeotags geotags) {
        this.location = location;
        this.geotags = geotags;
    }

    public SPNSGeotags getGeotags() {
        return geotags;
    }

    public Location getLocation() {
        return location;
    }
}
