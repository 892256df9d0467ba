/*
 * Gson fills the private fields by reflection from their SerializedName keys; the class has only
 * getters, so values stay as parsed. Unknown keys in the JSON are ignored, and any field whose key
 * is absent keeps null.
 */
package fi.selbenix.common.appconfig;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration;

import java.net.URL;

/**
 * The app configuration served by the appconfig endpoint, read with GsonProvider's Gson. A missing
 * key gives null and the feature that needs it stays off; the library's content and prefix URLs
 * are required for the library (its callers take them as given).
 */
public class Appconfig {
    // Book library
    @SerializedName("app_content_url") private URL appContentUrl;
    @SerializedName("book_prefix_url") private URL bookPrefixUrl;
    @SerializedName("album_prefix_url") private URL albumPrefixUrl;
    @SerializedName("playlist_prefix_url") private URL playlistPrefixUrl;
    @SerializedName("ratings_prefix_url") private URL ratingsPrefixUrl;
    /**
     * Endpoints for syncing the reading list, reading positions and read books; each is optional.
     */
    @SerializedName("reading_list_sync_url") private URL readingListSyncUrl;
    @SerializedName("reading_position_sync_url") private URL readingPositionSyncUrl;
    @SerializedName("read_books_list_sync_url") private URL readBooksListSyncUrl;
    /**
     * Endpoints for customer and product recommendations.
     */
    @SerializedName("customer_recommendation_url") private URL customerRecommendationUrl;
    @SerializedName("product_recommendation_url") private URL productRecommendationUrl;
    @SerializedName("playlists_sync_url") private URL playlistsSyncUrl;
    @SerializedName("track_metadata_url") private URL trackMetadataUrl;
    /**
     * Parsed into the same type HttpEventLogger takes as its configuration.
     */
    @SerializedName("analytics") private HttpAnalyticsConfiguration analyticsConfig;

    // Editions
    @SerializedName("richie_app_id") private String richieAppId;
    @SerializedName("server_name") private String serverName;
    @SerializedName("editions_issue_list_url") private URL editionsIssueListUrl;
    /**
     * Kept as a plain string rather than a URL, so Gson does not parse it.
     */
    @SerializedName("editions_issue_list_url_template") private String editionsIssueListUrlTemplate;
    @SerializedName("editions_issue_metadata_url") private URL editionsIssueMetadataUrl;
    /**
     * Null when the key is missing and empty when the JSON holds an empty array.
     */
    @SerializedName("editions_orgs") private String[] editionsOrgs;
    @SerializedName("epaper_ad_placement_mode") private String epaperAdPlacementMode;
    /**
     * Boxed, so a missing key (null) stays distinct from false.
     */
    @SerializedName("enable_crosswords") private Boolean enableCrosswords;
    @SerializedName("key") private String key;
    @SerializedName("iv") private String iv;

    public URL getAppContentUrl() { return appContentUrl; }
    public URL getBookPrefixUrl() { return bookPrefixUrl; }
    public URL getAlbumPrefixUrl() { return albumPrefixUrl; }
    public URL getPlaylistPrefixUrl() { return playlistPrefixUrl; }
    @Nullable public URL getRatingsPrefixUrl() { return ratingsPrefixUrl; }
    @Nullable public URL getReadingListSyncUrl() { return readingListSyncUrl; }
    @Nullable public URL getReadingPositionSyncUrl() { return readingPositionSyncUrl; }
    @Nullable public URL getReadBooksListSyncUrl() { return readBooksListSyncUrl; }
    @Nullable public URL getCustomerRecommendationUrl() { return customerRecommendationUrl; }
    @Nullable public URL getProductRecommendationUrl() { return productRecommendationUrl; }
    @Nullable public URL getPlaylistsSyncUrl() { return playlistsSyncUrl; }
    @Nullable public URL getTrackMetadataUrl() { return trackMetadataUrl; }
    @Nullable public HttpAnalyticsConfiguration getAnalyticsConfig() { return analyticsConfig; }

    @Nullable public String getRichieAppId() { return richieAppId; }
    @Nullable public String getServerName() { return serverName; }
    @Nullable public URL getEditionsIssueListUrl() { return editionsIssueListUrl; }
    @Nullable public String getEditionsIssueListUrlTemplate() { return editionsIssueListUrlTemplate; }
    @Nullable public URL getEditionsIssueMetadataUrl() { return editionsIssueMetadataUrl; }
    /**
     * Returns the array itself, so changing its elements changes this object.
     */
    @Nullable public String[] getEditionsOrgs() { return editionsOrgs; }
    @Nullable public String getEpaperAdPlacementMode() { return epaperAdPlacementMode; }
    /**
     * Null when the key is missing, so each caller picks its own default.
     */
    @Nullable public Boolean getEnableCrosswords() { return enableCrosswords; }
    @Nullable public String getKey() { return key; }
    @Nullable public String getIv() { return iv; }
}
