/*
 * Pairs an issue with a progress value for that issue.
 */
package fi.hs.android.issues

import fi.hs.android.common.api.model.Issue

data class ProgressData(val issue: Issue, val progress: Float)
