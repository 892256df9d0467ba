/*
 * Gathers fixed analytics event names and attribute keys as string constants in one object, so
 * other code can refer to them by name instead of repeating literals. Every member is a const val,
 * so the compiler copies its string into each caller; changing a value means rebuilding those
 * callers, while renaming a constant only changes source references. The object holds no state and
 * runs no code.
 */
package fi.selbenix.common.analytics

/**
 * Only the string values exist at run time, and a constant name does not always spell out its
 * value, so read the value before reusing a constant.
 */
object LibraryEventKeys {
    // Events
    const val EVENT_DID_END_SESSION: String = "Did end session"
    const val EVENT_DID_OPEN_PAGE_THROUGH_PUSH = "Did open page through push"
    const val EVENT_DID_UPDATE_LATEST_AVAILABLE_ISSUE = "Did update latest available issue"
    const val EVENT_DID_RESUME_SESSION = "Did resume session"
    const val EVENT_DID_START_SESSION = "Did start session"
    /**
     * The allow/disallow pair differ only at the end: ALLOW holds "...with consent" and DISALLOW
     * holds "...without consent".
     */
    const val EVENT_DID_DISMISS_PRIVACY_POLICY_CONSENT_WITH_ALLOW =
        "Did dismiss privacy policy consent dialog with consent"
    const val EVENT_DID_DISMISS_PRIVACY_POLICY_CONSENT_WITH_DISALLOW =
        "Did dismiss privacy policy consent dialog without consent"
    const val EVENT_SETTINGS_PRIVACY_POLICY_CONSENT_BUTTON_TAPPED =
        "Settings: privacy policy consent button tapped"
    /**
     * The value says "Articles swiper", plural, though the constant name says ARTICLE.
     */
    const val EVENT_ARTICLE_SWIPER_DID_NAVIGATE_TO_PAGE =
        "Articles swiper did navigate to page"
    const val EVENT_OPENED_ISSUE = "Opened issue"
    const val EVENT_DOWNLOAD_BEGAN = "Download began"
    const val EVENT_DOWNLOAD_CANCELLED = "Download cancelled"
    const val EVENT_TAPPED_ISSUE_IN_GRID = "Tapped Issue in grid"
    const val EVENT_SIGN_IN_SUCCESSFUL = "Sign in successful"
    const val EVENT_STOPPED_DOWNLOAD = "Stopped download"
    const val EVENT_DID_DELETE_ISSUE_DIR = "Did delete issue dir"
    /**
     * Casing is not uniform across events: these foreground/background names capitalise each word,
     * while session events such as EVENT_DID_START_SESSION use sentence case, so keep each string
     * exactly as written.
     */
    const val EVENT_DID_MOVE_TO_BACKGROUND = "Did Move To Background"
    const val EVENT_DID_LAUNCH_TO_FOREGROUND = "Did Launch To Foreground"
    const val EVENT_DID_MOVE_TO_FOREGROUND = "Did Move To Foreground"
    const val EVENT_DOWNLOAD_FAILED = "Download failed"
    const val EVENT_DOWNLOAD_RESUMED = "Download resumed"
    const val EVENT_PROCESSING_COMPLETED = "Processing completed"
    const val EVENT_DOWNLOAD_PROCESSING_STOPPED = "Download/processing stopped"
    const val EVENT_PROCESSING_RESUMED = "Processing resumed"
    const val EVENT_DOWNLOAD_COMPLETED = "Download completed"
    const val EVENT_DOWNLOAD_BUTTON_TOUCHED = "Download button touched"
    const val EVENT_SETTINGS_LOGOUT = "Settings: logout"
    const val EVENT_SETTINGS_LOGIN = "Settings: login"
    const val EVENT_SETTINGS_OPEN = "Settings: open"
    const val EVENT_DOWNLOADED_ISSUE_READY_TO_READ = "Downloaded issue ready to read"
    const val EVENT_FIRST_LAUNCH = "First launch"
    /**
     * The value names the start of a request, not a finished registration; EVENT_FORGOT_PASSWORD
     * below follows the same pattern.
     */
    const val EVENT_REGISTRATION = "Registration request started"
    const val EVENT_FORGOT_PASSWORD = "Forgot password request started"
    const val EVENT_PURCHASE_OPTIONS_VIEW_DISPLAYED = "Purchase Options View Displayed"
    const val EVENT_PURCHASE_OPTIONS_VIEW_DISMISSED = "Purchase Options View Dismissed"
    /**
     * The value carries an "IAP" prefix that the constant name and the other purchase events lack.
     */
    const val EVENT_PURCHASE_BEGAN = "IAP Purchase Began"
    const val EVENT_PURCHASE_SUCCESSFUL = "Purchase Successful"
    const val EVENT_PURCHASE_FAILED = "Purchase Failed"
    const val EVENT_PURCHASE_CANCELLED = "Purchase Cancelled"
    const val EVENT_RESTORE_BEGAN = "Restore Began"
    const val EVENT_RESTORE_COMPLETED = "Restore Completed"
    const val EVENT_RESTORE_FAILED = "Restore Failed"

    // Event attribute keys
    const val ATTRIBUTE_FIREBASE_INSTANCE_ID = "FirebaseInstanceId"
    const val ATTRIBUTE_DEVICE = "Device"
    const val ATTRIBUTE_RECEIPT = "Receipt"
    const val ATTRIBUTE_CURRENCY = "Currency"
    const val ATTRIBUTE_PRICE_GROSS = "PriceGross"
    const val ATTRIBUTE_PRODUCT_CATEGORY = "ProductCategory"
    const val ATTRIBUTE_PRODUCT_TAG = "ProductTag"
    const val ATTRIBUTE_ORDER_IDENTIFIER = "OrderIdentifier"
    const val ATTRIBUTE_ORIGINAL_PURCHASE_DATE = "OriginalPurchaseDate"
    /**
     * Holds "PublisherExternalUserId"; the GLOBAL_ATTRIBUTES part of the constant name does not
     * appear in the string.
     */
    const val ATTRIBUTE_GLOBAL_ATTRIBUTES_EXTERNAL_USER_ID = "PublisherExternalUserId"
    const val ATTRIBUTE_PUBLISHER_EXTERNAL_USER_PRODUCT_IDENTIFIERS =
        "PublisherExternalUserProductIdentifiers"

    /**
     * This is a separate key from the one above, differing only by its "String" suffix.
     */
    const val ATTRIBUTE_PUBLISHER_EXTERNAL_USER_PRODUCT_IDENTIFIERS_STRING =
        "PublisherExternalUserProductIdentifiersString"

    const val ATTRIBUTE_PUBLISHER_EXTERNAL_USER_ADDRESS_CITY = "PublisherExternalUserAddressCity"
    const val ATTRIBUTE_USER_IS_SIGNED_IN = "UserIsSignedIn"
    const val ATTRIBUTE_LOCALE = "Locale"
    const val ATTRIBUTE_ADVERTISING_IDENTIFIER = "AdvertisingIdentifier"
    const val ATTRIBUTE_ADVERTISING_TRACKING_ENABLED = "AdvertisingTrackingEnabled"
    const val ATTRIBUTE_CCPA_OPT_OUT = "CCPAOptOut"
    const val ATTRIBUTE_IAB_TC_STRING = "IABTCString"
    const val ATTRIBUTE_US_TC_STRING = "USTCString"
    const val ATTRIBUTE_DEVICE_IDENTIFIER = "RichieDeviceIdentifier"
    const val ATTRIBUTE_ISSUES_JSON_BYTE_SIZE = "IssuesJsonByteSize"
    const val ATTRIBUTE_ISSUES_JSON_ETAG = "IssuesJsonEtag"
    const val ATTRIBUTE_ARTICLE_CATEGORY = "ArticleCategory"
    const val ATTRIBUTE_ARTICLE_ID = "ArticleID"
    const val ATTRIBUTE_ARTICLE_PATH = "ArticlePath"
    const val ATTRIBUTE_ARTICLE_TITLE = "ArticleTitle"
    const val ATTRIBUTE_ARTICLE_URL = "ArticleURL"
    const val ATTRIBUTE_ISSUE_GUID = "IssueGuid"
    const val ATTRIBUTE_ORIENTATION = "Orientation"
    const val ATTRIBUTE_USER_TOKEN = "UserToken"
    const val ATTRIBUTE_APP_NAME = "AppName"
    const val ATTRIBUTE_BUNDLE_ID = "BundleID"
    /**
     * The key is "Version", not "AppVersion".
     */
    const val ATTRIBUTE_APP_VERSION = "Version"
    const val ATTRIBUTE_OS_VERSION = "OSVersion"
    const val ATTRIBUTE_DEVICE_MODEL = "DeviceModel"
    const val ATTRIBUTE_SDK_VERSION = "SDKVersion"
    const val ATTRIBUTE_URL = "URL"
    const val ATTRIBUTE_PURCHASE_TYPE = "PurchaseType"
    const val ATTRIBUTE_PLATFORM = "Platform"
    const val ATTRIBUTE_IS_ANDROID = "IsAndroid"
    const val ATTRIBUTE_USER_NAME = "Username"
    const val ATTRIBUTE_PURCHASE_TOKEN = "PurchaseToken"
    /**
     * The key is "AllAccessEntitlementSource"; the constant name drops "Entitlement".
     */
    const val ATTRIBUTE_ALL_ACCESS_SOURCE = "AllAccessEntitlementSource"
    const val ATTRIBUTE_ACCESS_LEVEL = "AccessLevel"
    const val ATTRIBUTE_REACHABILITY_TYPE = "ReachabilityType"
    const val ATTRIBUTE_USER_AGENT = "UserAgent"
    /**
     * There are three separate timestamp keys: UTC, local time zone, and a plain "Timestamp".
     */
    const val ATTRIBUTE_TIMESTAMP_UTC = "TimestampUTC"
    const val ATTRIBUTE_TIMESTAMP_WITH_TZ = "TimestampLocalTZ"
    const val ATTRIBUTE_TIMESTAMP = "Timestamp"
    /**
     * This is the only attribute key with underscores; every other key here runs its words
     * together.
     */
    const val ATTRIBUTE_PREVIOUS_ANALYTICS_DATA = "previous_analytics_data"
    const val ATTRIBUTE_ANALYTICS_SESSION_ID = "SessionId"
    const val ATTRIBUTE_ANALYTICS_SCREEN_ID = "ScreenId"
    const val ATTRIBUTE_ANALYTICS_EVENT_ID = "EventId"
    const val ATTRIBUTE_PRIVACY_POLICY_CONSENT = "PrivacyPolicyConsentString"

    /**
     * This constant lacks the ATTRIBUTE_ prefix though it sits among the attribute keys, and its
     * value "Duration" is distinct from the "PageViewDuration" held by
     * ATTRIBUTE_PAGE_VIEW_DURATION.
     */
    const val KEY_DURATION = "Duration"
    const val ATTRIBUTE_PAGE_VIEW_DURATION = "PageViewDuration"
}
