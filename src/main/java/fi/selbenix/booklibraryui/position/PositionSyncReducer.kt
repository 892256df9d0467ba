/*
 * Every command first folds parked server answers into the state, then applies itself; the server
 * answers it triggers are parked on the ui executor and reach the state only when a later command
 * runs. Epub and audio updates merge into one Position per content, and only a changed state is
 * saved.
 */
package fi.selbenix.booklibraryui.position

import fi.selbenix.common.Log

/**
 * The position sync store's reducer. Local position updates are kept and saved to disk; the
 * server calls (register, read, upload) are started here and their answers, delivered to the
 * context on the ui executor, are folded into the state by the next command.
 */
fun positionSyncReducer(
    state: PositionSyncState,
    command: PositionSyncCommand,
    context: PositionSyncReducerContext
): PositionSyncState {
    // Folding first lets an answer that arrived since the last command count before this one reads
    // userKey or the positions to upload.
    var current = foldResults(state, context)
    current = when (command) {
        is RegisterUser -> {
            context.networking.register { keys ->
                context.uiExecutor.execute {
                    context.receivedKeys = keys
                    // The read uses the fresh keys directly, because the state gets userKey only
                    // at the next fold.
                    keys?.let { readFromServer(it.first, context) }
                }
            }
            current
        }
        is ReadFromServer -> {
            current.userKey?.let { readFromServer(it, context) }
            current
        }
        is UploadPositions -> {
            upload(current, context)
            // hasScheduledUpload is cleared even when upload started nothing.
            current.copy(hasScheduledUpload = false)
        }
        is ClearUserState -> PositionSyncState()
        is UpdateWithEpubPosition -> {
            val old = current.localPositions[command.contentId]
            // Plus replaces the entry but keeps the other kind: content with audio A given epub E
            // becomes Position(E, A).
            current.copy(localPositions = current.localPositions + (command.contentId to Position(command.position, old?.audio)))
        }
        is UpdateWithAudioPosition -> {
            val old = current.localPositions[command.contentId]
            current.copy(localPositions = current.localPositions + (command.contentId to Position(old?.epub, command.position)))
        }
    }
    if (current != state) {
        context.localStore.save(current)
    }
    return current
}

private fun foldResults(state: PositionSyncState, context: PositionSyncReducerContext): PositionSyncState {
    var current = state
    context.receivedKeys?.let { (userKey, deviceKey) ->
        context.receivedKeys = null
        // deviceKeys holds one device key per user key; a new registration for the same user
        // replaces it.
        current = current.copy(userKey = userKey, deviceKeys = current.deviceKeys + (userKey to deviceKey))
    }
    context.receivedServerState?.let {
        context.receivedServerState = null
        current = current.copy(serverState = it)
    }
    context.uploaded?.let { uploaded ->
        context.uploaded = null
        val waiting = current.copy(localPositionsWaitingForUpload = uploaded)
        // Contents outside the uploaded batch are added back from the current map, and on a shared
        // key this right-hand side wins.
        current = current.copy(
            localPositions = waiting.localPositionsWithUploadedRemoved +
                current.localPositions.filterKeys { id -> uploaded.none { it.contentId.id == id } },
            localPositionsWaitingForUpload = listOf(),
            previousUpload = System.currentTimeMillis()
        )
    }
    return current
}

private fun readFromServer(userKey: String, context: PositionSyncReducerContext) {
    context.networking.read(userKey) { serverState ->
        context.uiExecutor.execute { if (serverState != null) context.receivedServerState = serverState }
    }
}

private fun upload(state: PositionSyncState, context: PositionSyncReducerContext) {
    val positions = state.allPositionsForUpload
    // Only one upload runs at a time; an empty list or a running upload starts nothing.
    if (positions.isEmpty() || context.uploadRunning) return
    context.uploadRunning = true
    context.networking.upload(positions) { success ->
        context.uiExecutor.execute {
            context.uploadRunning = false
            if (success) {
                context.serialSyncBackoff.didSucceed()
                // On failure uploaded stays null, so the positions wait for a later
                // UploadPositions, and the delay doubles, e.g. from 5000 to 10000 ms with the
                // defaults, capped at 300000.
                context.uploaded = positions
            } else {
                context.serialSyncBackoff.didFail()
                Log.warn { "Position upload failed, next try in ${context.serialSyncBackoff.currentDelayMs} ms" }
            }
        }
    }
}
