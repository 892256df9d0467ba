package fi.hs.android.lanecontentservice

/**
 * What a DownloadService start asks for; carried in the intent as an enum extra.
 */
enum class Action {
    START_DOWNLOAD,
    OPEN_ISSUE,
    CANCEL,
    CANCEL_AND_DELETE,
    CANCEL_AND_DELETE_ALL,
}
