package fi.hs.android.common.fragments

/**
 * Content that can be (re)loaded on request, for example on pull-to-refresh.
 */
interface Loadable {
    fun load(forceUpdate: Boolean)
}
