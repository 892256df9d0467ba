package fi.pridarel.player2.analytics.domain

/**
 * A logging specification: the named targets and the named events whose URLs are built for them.
 */
interface LoggerSpecification {
    val targets: Map<String, LogTarget>
    val events: Map<String, LogEvent>
}
