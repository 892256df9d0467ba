package fi.hs.android.common.fragments

/**
 * Content that can be (re)loaded on request, for example on pull-to-refresh.
 */
interface Loadable {
    fun load(forceUpdate: Boolean)
}

/**
 * The forceUpdate flag reaches the lambda as its receiver.
 */
fun loadable(load: Boolean.() -> Unit) = object : Loadable {
    override fun load(forceUpdate: Boolean) = load.invoke(forceUpdate)
}
