package fi.selbenix.booklibraryui

/** Where related recommendations are read from. */
enum class RecommendationsSource {
    DISK,
    NETWORK
}
