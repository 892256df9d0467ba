package fi.pridarel.player2.analytics.domain

/**
 * Turns one named event into request URLs, one per usable target.
 */
interface LogEvent {

    /**
     *
     * @param params Map of params that this event needs
     * @return List of urls built from this event for each targets.
     */
    fun toUrls(
        params: Map<String, String>,
        targetMapTable: Map<String, LogTarget>
    ): List<String>
}
