/*
 * Static helpers that read the advertising ID from Google Play services and report whether
 * encryption is enabled. Each returns a default ("" or false) instead of throwing when the service
 * or the optional classes are unavailable.
 */
package com.zallavex.spns.client.android;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class SPNSEngineUtility
{
    public static String getAdvertisingId(Context context)
    {
        if(context == null)
        {
            // A null context gives an empty ID without contacting Play services.
            return "";
        }

        AdvertisingIdClient.Info ai;
        String advertisingId;
        try
        {
            // getAdvertisingIdInfo blocks on Play services, so this must run off the main thread.
            ai = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingId = ai.getId();

        }
        catch(GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException ignore)
        {
            advertisingId = "";
        }
        return advertisingId;
    }

    public static boolean isEncryptionEnabled(Context context)
    {
        boolean encryptionEnabled = false;
        try
        {
            // NoClassDefFoundError, raised when the encryption helper classes are absent, leaves
            // the result false.
            encryptionEnabled = SPNSEncryptionHelper.isEncryptionEnabled(context);
        }
        catch(NoClassDefFoundError ignored) { }
        return encryptionEnabled;
    }
}
