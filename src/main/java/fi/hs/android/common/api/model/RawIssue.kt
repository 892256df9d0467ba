package fi.hs.android.common.api.model

/**
 * An issue as stored, before it is made into an Issue.
 */
interface RawIssue
