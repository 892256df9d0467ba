package com.zallavex.spns.client.android;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An HTTP connection cache.
 */
@Keep
@SuppressWarnings({"WeakerAccess", "unused"})
class SPNSHTTPHeaderCache implements Serializable {
    // Fixed so that stored cache lists stay readable. Changing it makes lists stored earlier fail
    // to deserialize.
    @SuppressWarnings("RedundantSuppression")
    private static final long serialVersionUID = 8677250745296152379L;

    private String url;

    private Map<String, List<String>> headerFields;

    private Date lastRequestTime;

    public SPNSHTTPHeaderCache() {
    }

    /**
     * An HTTP connection cache.
     *
     * @param urlString  the URL of the cache.
     * @param fields     the header fields of the cache.
     * @param requestted last time requested.
     */
    public SPNSHTTPHeaderCache(@NonNull String urlString, @Nullable Map<String, List<String>> fields, @Nullable Date requestted) {
        url = urlString;
        headerFields = fields;
        lastRequestTime = requestted;
    }

    // Equality uses only the URL; header fields and request time are ignored. This lets indexOf
    // find an entry by URL alone. The compared object's URL must be set, otherwise
    // NullPointerException is thrown.
    @Override
    public boolean equals(Object object) {
        return (object != null && object instanceof SPNSHTTPHeaderCache && ((SPNSHTTPHeaderCache) object).getUrl().equals(getUrl()));
    }

    /**
     * Gets the header fields.
     *
     * @return the header fields.
     */
    @Nullable
    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    /**
     * Gets the last time requested.
     *
     * @return the last time requested.
     */
    @Nullable
    public Date getLastRequestTime() {
        return lastRequestTime;
    }

    /**
     * Gets the URL of the cache.
     *
     * @return the URL as a String.
     */
    @NonNull
    public String getUrl() {
        return url;
    }

    // Matches equals by hashing the URL only. A null URL throws NullPointerException.
    @Override
    public int hashCode() {
        return getUrl().hashCode();
    }

    /**
     * Sets the header fields.
     *
     * @param fields the header fields.
     */
    public void setHeaderFields(@Nullable Map<String, List<String>> fields) {
        this.headerFields = fields;
    }

    /**
     * Sets the last time request time.
     *
     * @param requestTime the last time requested.
     */
    public void setLastRequestTime(@Nullable Date requestTime) {
        this.lastRequestTime = requestTime;
    }

    /**
     * Sets the URL of the cache.
     *
     * @param urlString the URL.
     */
    public void setUrl(@NonNull String urlString) {
        this.url = urlString;
    }
}
