/*
 * Holds one inbox message as a serializable bean whose fields are filled through setters. Identity
 * rests only on the request id, since equals and hashCode both use it alone, so two items with the
 * same id but different content count as the same in sets, maps and list lookups.
 */
package com.zallavex.spns.client.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.Map;

/**
 * An inbox item representation
 */
@SuppressWarnings("unused")
public class SPNSInboxItem implements Serializable {
    @SuppressWarnings("RedundantSuppression")
    private static final long serialVersionUID = 1251979338868423680L;

    private boolean popup;
    private boolean retain;
    /**
     * There is no setter for this flag, so isKeepForever stays false unless deserialized data
     * holds true.
     */
    private boolean keepForever = false;
    private long requestId;
    private Date timestamp;
    private Date expiry;
    private SPNSInboxItemFormat format;
    private String title;
    private String text;
    private URL extractedUrl;
    /**
     * Whether this is null decides hasHtmlContent.
     */
    private URL zipUrl;
    private URL iconUrl;
    private boolean read;
    private SPNSInboxItemPriority priority;
    private Map<String, Serializable> extra;

    public SPNSInboxItem() {
    }

    // Items are equal when their request ids match
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The instanceof check also rejects null and accepts subclasses.
        if (!(obj instanceof SPNSInboxItem)) return false;
        SPNSInboxItem other = (SPNSInboxItem) obj;
        return requestId == other.getRequestId();
    }

    @Nullable
    public Date getExpiry() {
        return expiry;
    }

    @Nullable
    public URL getExtractedUrl() {
        return extractedUrl;
    }

    @Nullable
    public SPNSInboxItemFormat getFormat() {
        return format;
    }

    public long getRequestId() {
        return requestId;
    }

    @Nullable
    public String getText() {
        return text;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public URL getZipUrl() {
        return zipUrl;
    }

    /**
     * True whenever a zip URL is set, whatever it points to; extractedUrl plays no part.
     */
    public boolean hasHtmlContent() {
        return zipUrl != null;
    }

    @Override
    public int hashCode() {
        // Only requestId is hashed, matching equals; for example, id 5 gives 31 * 17 + 5 = 532.
        int result = 17;
        result = 31 * result + Long.valueOf(requestId).hashCode();
        return result;
    }

    public boolean isKeepForever() {
        return keepForever;
    }

    public boolean isPopup() {
        return popup;
    }

    public boolean isRetain() {
        return retain;
    }

    public void setExpiry(@NonNull Date expiry) {
        this.expiry = expiry;
    }

    public void setExtra(Map<String, Serializable> extra) {
        this.extra = extra;
    }

    public void setExtractedUrl(URL extractedUrl) {
        this.extractedUrl = extractedUrl;
    }

    public void setFormat(@NonNull SPNSInboxItemFormat format) {
        this.format = format;
    }

    public void setIconUrl(URL iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    public void setPriority(SPNSInboxItemPriority priority) {
        this.priority = priority;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setRetain(boolean retain) {
        this.retain = retain;
    }

    public void setText(@NonNull String text) {
        this.text = text;
    }

    public void setTimestamp(@NonNull Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    public void setZipUrl(URL zipUrl) {
        this.zipUrl = zipUrl;
    }
}
