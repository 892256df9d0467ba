/*
 * Mutable holder of the place names a geotag provider finds for one location. The privacy level
 * decides which of these fields are sent.
 */
package com.zallavex.spns.client.android;

/**
 * Place names of a location; any field may be null.
 */
public class SPNSGeotags {
    /**
     * The privacy levels name only the five fields below; the country code has no level of its
     * own.
     */
    private String countryCode;
    private String postalCode;
    private String administrativeArea;
    private String subAdministrativeArea;
    private String locality;
    private String subLocality;

    public String getCountryCode() { return countryCode; }

    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }

    public String getPostalCode() { return postalCode; }

    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }

    public String getAdministrativeArea() { return administrativeArea; }

    public void setAdministrativeArea(String administrativeArea) { this.administrativeArea = administrativeArea; }

    public String getSubAdministrativeArea() { return subAdministrativeArea; }

    public void setSubAdministrativeArea(String subAdministrativeArea) { this.subAdministrativeArea = subAdministrativeArea; }

    public String getLocality() { return locality; }

    public void setLocality(String locality) { this.locality = locality; }

    public String getSubLocality() { return subLocality; }

    public void setSubLocality(String subLocality) { this.subLocality = subLocality; }
}
