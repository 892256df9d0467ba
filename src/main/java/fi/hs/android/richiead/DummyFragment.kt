package fi.hs.android.richiead

import androidx.fragment.app.Fragment

/**
 * The empty page that takes the place of an ad page with no ad flight until the pager drops it.
 */
internal class DummyFragment : Fragment()
