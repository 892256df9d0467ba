/*
 * A named list type for header cache entries, so a list read back from storage can be checked by
 * its type.
 */
package com.zallavex.spns.client.android;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * A list of SPNSHTTPHeaderCache objects.
 */
@Keep
class SPNSHTTPHeaderCacheList extends ArrayList<SPNSHTTPHeaderCache> {
    @SuppressWarnings("RedundantSuppression")
    private static final long serialVersionUID = -5251845405705240967L;

    public SPNSHTTPHeaderCacheList() {
    }
}
