package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;

/**
 * Turns a location into geotags. Implementations need a public no-argument constructor, they are
 * created by class name.
 */
public interface SPNSGeotagProvider {
    /**
     * @return the geotags, or null when they cannot be found
     */
    SPNSGeotags getGeotags(Context context, Location location);
}
