package com.zallavex.spns.client.android;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Location request priorities.
 */
@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface SPNSLocationRequestPriority {
}
