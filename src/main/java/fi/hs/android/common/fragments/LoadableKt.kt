package fi.hs.android.common.fragments

/**
 * The endless flag reaches the lambda as its receiver.
 */
fun loadable(load: Boolean.() -> Unit) = object : Loadable {
    override fun load(endless: Boolean) = load.invoke(endless)
}
