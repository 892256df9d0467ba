package fi.hs.android.safe.model

/**
 * The parsed body of a successful Safe in-app subscription call (attach or finalize).
 */
interface InAppSubscriptionResponse
