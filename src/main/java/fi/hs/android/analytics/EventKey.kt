/*
 * Lists the keys for event and page analytics parameters, each holding the exact string that is
 * sent. The string is not derived from the constant name, for example PAGE_THEME_TAGS is sent as
 * page_themetags, so renaming a constant leaves the sent key unchanged.
 */
package fi.hs.android.analytics

enum class EventKey(val key: String) {
    EVENT_ACTION("eventAction"),
    EVENT_CATEGORY("eventCategory"),
    EVENT_LABEL("eventLabel"),
    PAGE_AUTHOR("page_author"),
    PAGE_CATEGORY("page_category"),
    PAGE_CONTENT_LENGTH("page_contentLength"),
    PAGE_FULL_CATEGORY("page_fullCategory"),
    PAGE_ORIENTATION("page_orientation"),
    PAGE_PAGE_ID("page_pageID"),
    PAGE_PAGE_NAME("page_pageName"),
    PAGE_PAGE_TITLE("page_pageTitle"),
    PAGE_PAGE_TYPE("page_pageType"),
    PAGE_PAGE_VARIANT("page_pageVariant"),
    PAGE_PAYWALL_STATUS("page_paywallStatus"),
    PAGE_PUBLISHED_DATE("page_publishedDate"),
    PAGE_SOURCE("page_source"),
    PAGE_THEME_TAGS("page_themetags"),
    PAGE_TMSEC("page_tmsec"),
    USER_KRUX_SEGMENTS("user_kruxSegments"),
}
