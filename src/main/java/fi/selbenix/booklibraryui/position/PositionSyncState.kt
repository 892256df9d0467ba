/*
 * Immutable snapshot of position sync: the last server state, the user key, device keys looked up
 * by user key, local positions per content id and positions queued for upload. Derived properties
 * build the upload list and strip local values that are already queued. The queries read only
 * server positions, either those recorded for this device or the ones from other devices that are
 * newer than this device's own entry. Every query returns null when the server state or the
 * current device key is missing.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.booklibraryui.audiobooks.Position as AudiobookPosition
import fi.selbenix.booklibraryui.books.PositionMarker
import java.util.Date
import java.util.UUID

data class PositionSyncState(
    val serverState: ServerState? = null,
    val userKey: String? = null,
    val deviceKeys: Map<String, String> = mapOf(),
    val localPositions: Map<UUID, Position> = mapOf(),
    val localPositionsWaitingForUpload: List<UploadablePosition> = listOf(),
    val hasScheduledUpload: Boolean = false,
    val previousUpload: Long? = null,
) {
    /*
        Utility methods
     */
    val currentDeviceKey: String?
        get() = userKey?.let { deviceKeys[it] }

    /**
     * Returns an empty list unless both the user key and a device key for it exist. Each local
     * entry then yields up to two items, audio first and then epub, one for each field that is
     * set. A book with both fields set gives two items.
     */
    private val uploadableLocalPositions: List<UploadablePosition>
        get() {
            if (userKey == null || currentDeviceKey == null) return listOf()

            return localPositions
                .flatMap {
                    val pos = mutableListOf<UploadablePosition>()

                    if (it.value.audio != null) {
                        pos.add(UploadablePosition(
                            currentDeviceKey!!,
                            ServerContentId(it.key, MediaType.AUDIO),
                            Position(audio = it.value.audio),
                            userKey!!,
                        ))
                    }

                    if (it.value.epub != null) {
                        pos.add(UploadablePosition(
                            currentDeviceKey!!,
                            ServerContentId(it.key, MediaType.EPUB),
                            Position(epub = it.value.epub),
                            userKey!!,
                        ))
                    }

                    pos
                }
        }

    /**
     * distinctBy keeps the first item for each contentId, so an already queued item wins over a
     * fresh local one with an equal contentId.
     */
    val allPositionsForUpload: List<UploadablePosition>
        get() =
            (localPositionsWaitingForUpload + uploadableLocalPositions).distinctBy { it.contentId }

    /**
     * Only ids that appear in the upload queue end up in the result, and a local position with no
     * queued item is left out.
     */
    val localPositionsWithUploadedRemoved: Map<UUID, Position>
        get() {
            val out = mutableMapOf<UUID, Position>()

            localPositionsWaitingForUpload.forEach { pos ->
                val existing = out[pos.contentId.id] ?: localPositions[pos.contentId.id] ?: return@forEach

                // A field is cleared only when its queued value equals the local one. A differing
                // local value is kept, because it changed after queuing.
                val audio = if (
                    existing.audio != null
                    && pos.position.audio != null
                    && existing.audio == pos.position.audio
                ) {
                    null
                } else {
                    existing.audio
                }
                val epub = if (
                    existing.epub != null
                    && pos.position.epub != null
                    && existing.epub == pos.position.epub
                ) {
                    null
                } else {
                    existing.epub
                }

                out[pos.contentId.id] = Position(epub, audio)
            }

            // Entries where both fields were cleared are dropped.
            return out.filterValues { it.audio != null || it.epub != null }
        }

    fun latestAudioPositionOnOtherDevice(contentId: UUID): AudiobookPosition? {
        // The list comes sorted by ascending time, so lastOrNull picks the newest audio entry from
        // another device.
        return contentPositionsOnOtherDevices(contentId, MediaType.AUDIO)
            .mapNotNull { it.position.audio }
            .lastOrNull()
            ?.position
    }

    fun latestAudioPositionOnThisDevice(contentId: UUID): AudiobookPosition? {
        val currentDeviceKey =  currentDeviceKey ?: return null
        val serverState = this.serverState ?: return null

        // Descending sort followed by firstOrNull picks the newest entry with audio set.
        return serverState.contentPositions.positions
            .filter { it.deviceKey == currentDeviceKey }
            .filter { it.serverContentId == ServerContentId(contentId, MediaType.AUDIO) }
            .sortedByDescending { it.time }
            .mapNotNull { it.position.audio?.position }
            .firstOrNull()
    }

    fun latestReadingPositionOnOtherDevice(contentId: UUID): PositionMarker? {
        return contentPositionsOnOtherDevices(contentId, MediaType.EPUB)
            .mapNotNull { it.position.epub }
            .lastOrNull()
            ?.positionMarker
    }

    fun latestReadingPositionOnThisDevice(contentId: UUID): PositionMarker? {
        val currentDeviceKey =  currentDeviceKey ?: return null
        val serverState = this.serverState ?: return null

        return serverState.contentPositions.positions
            .filter { it.deviceKey == currentDeviceKey }
            .filter { it.serverContentId == ServerContentId(contentId, MediaType.EPUB) }
            .sortedByDescending { it.time }
            .mapNotNull { it.position.epub?.positionMarker }
            .firstOrNull()
    }

    /**
     * If this device has several matching entries, ownAudio keeps the last one in server order.
     * Without one, Date(0) lets every entry from other devices through. Example: own entry at time
     * 10, others at 5 and 12, so only the 12 entry is returned.
     */
    private fun contentPositionsOnOtherDevices(
        contentId: UUID,
        mediaType: MediaType,
    ): List<ContentPosition> {
        val serverState = this.serverState ?: return listOf()
        val deviceKey = currentDeviceKey

        var ownAudio: ContentPosition? = null

        val audioOnOtherDevices = mutableListOf<ContentPosition>()

        val serverContentId = ServerContentId(contentId, mediaType)
        serverState.contentPositions.positions.forEach {
            if (it.serverContentId != serverContentId) { return@forEach }

            if (it.deviceKey == deviceKey) {
                ownAudio = it
            } else {
                audioOnOtherDevices.add(it)
            }
        }


        return audioOnOtherDevices
            .filter { it.time > (ownAudio?.time ?: Date(0)) }
            .sortedBy { it.time }
    }
}
