/*
 * Exception whose message is Google API availability's readable description of the given Play
 * Services error code.
 */
package com.zallavex.spns.client.android;

import com.google.android.gms.common.GoogleApiAvailability;

public class SPNSPlayServicesUnavailableException extends SPNSCloudMessagingException {

    public SPNSPlayServicesUnavailableException(int errorCode) {
        super(getErrorString(errorCode));
    }

    private static String getErrorString(int errorCode) {
        return GoogleApiAvailability.getInstance().getErrorString(errorCode);
    }
}
