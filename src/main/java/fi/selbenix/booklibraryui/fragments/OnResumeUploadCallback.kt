/*
 * Uploads stored positions once the sync service resolves. It does nothing when the service is
 * absent.
 */
package fi.selbenix.booklibraryui.fragments

import fi.selbenix.booklibraryui.position.PositionSyncService
import fi.selbenix.common.Optional

import kotlin.Unit

internal object OnResumeUploadCallback : (Optional<PositionSyncService>) -> Unit {
  override operator fun invoke(positionSyncService: Optional<PositionSyncService>) {
    positionSyncService.value?.uploadPositions()
  }
}
