package fi.hs.android.personal.tags

/**
 * The two rows of the tags stripe; id is the RecyclerView view type.
 */
enum class ViewTypes(val id: Int) {
    NORMAL(0),
    MORE_TAGS(1)
}
