package fi.hs.android.common.api.providers

import androidx.fragment.app.Fragment

/**
 * A fragment that shows one full-page ad.
 */
abstract class AdFragment : Fragment()
