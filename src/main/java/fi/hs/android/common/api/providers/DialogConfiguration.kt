package fi.hs.android.common.api.providers

/**
 * What a dialog shows: native content or a web page.
 */
sealed class DialogConfiguration
