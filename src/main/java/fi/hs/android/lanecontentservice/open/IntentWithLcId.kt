/*
 * Reads and writes an Intent's issue id under the extra key "issue_id".
 */
package fi.hs.android.lanecontentservice.open

import android.content.Intent
import com.fenravo.android.intentString

fun Intent.withLaneContentId(issueId: String) = apply {
    this.issueId = issueId
}

var Intent.issueId by intentString("issue_id")
