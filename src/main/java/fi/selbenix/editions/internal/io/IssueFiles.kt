package fi.selbenix.editions.internal.io

import android.content.Context
import fi.selbenix.common.StorageOption
import java.io.File
import java.util.UUID

/**
 * Where editions keep their files: <storage>/richie-editions/ holds issues.json (the merged
 * issues list), issues-<feed id>.json (one list per feed URL) and issues/<uuid>/ (a downloaded
 * issue; its "complete" file marks a finished download).
 */
internal object IssueFiles {
    fun rootDir(context: Context, storage: StorageOption): File {
        val base = if (storage == StorageOption.EXTERNAL) StorageOption.sdCardFilesDir(context) ?: context.filesDir else context.filesDir
        return File(base, "richie-editions")
    }

    fun issuesJsonFile(context: Context, storage: StorageOption): File = File(rootDir(context, storage), "issues.json")

    fun feedJsonFile(context: Context, storage: StorageOption, feedId: String): File =
        File(rootDir(context, storage), "issues-$feedId.json")

    fun issuesDir(context: Context, storage: StorageOption): File = File(rootDir(context, storage), "issues")

    fun issueDir(context: Context, storage: StorageOption, uuid: UUID): File = File(issuesDir(context, storage), uuid.toString())

    fun completeMarker(issueDir: File): File = File(issueDir, "complete")
}
