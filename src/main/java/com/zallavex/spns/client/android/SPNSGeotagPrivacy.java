package com.zallavex.spns.client.android;

/**
 * How much of the geotags is sent: a level keeps its own field and those of the levels declared
 * before it (see SPNSLocationProcessingWorker.applyGeotagPrivacy). Stored by ordinal.
 */
public enum SPNSGeotagPrivacy {
    POSTAL_CODE,
    ADMINISTRATIVE_AREA,
    SUB_ADMINISTRATIVE_AREA,
    LOCALITY,
    SUB_LOCALITY
}
