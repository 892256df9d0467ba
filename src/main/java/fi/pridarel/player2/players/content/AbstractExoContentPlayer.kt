package fi.pridarel.player2.players.content

import com.google.android.exoplayer2.Timeline

import fi.pridarel.core.gatling.data.MediaXml

/**
 * A window whose tag is missing or of another type gets all-zero chapter durations.
 */
fun Timeline.Window.getTagAsChapterDurationInfo(): ChapterDurationInfo = tag as? ChapterDurationInfo ?: ChapterDurationInfo(0, 0, 0)

fun MediaXml.isSuplaPlusPodcast(): Boolean = passthroughVariables["media_type"] == "podcast" && playlistUrl.contains("selbenix.fi")
