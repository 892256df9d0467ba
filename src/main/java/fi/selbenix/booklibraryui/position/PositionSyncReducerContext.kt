package fi.selbenix.booklibraryui.position

import java.util.concurrent.Executor

/**
 * What positionSyncReducer needs besides the state: the delay of uploads, the disk store, the
 * main-thread executor for results, and the server. The results of the server calls the reducer
 * starts are kept here (on the ui executor) until the next command folds them into the state.
 */
data class PositionSyncReducerContext(
    val serialSyncBackoff: PositionSyncDelay,
    val localStore: PositionSyncLocalStore,
    val uiExecutor: Executor,
    val networking: PositionSyncNetworking
) {
    internal var receivedKeys: Pair<String, String>? = null
    internal var receivedServerState: ServerState? = null
    internal var uploaded: List<UploadablePosition>? = null
    internal var uploadRunning = false
}
