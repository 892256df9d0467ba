package fi.selbenix.common.analytics.http

/** The event attributes that may be sent only when the consent named key is given. */
class ConsentKeyAttributes(
    val key: String,
    val attributes: List<String>
)
