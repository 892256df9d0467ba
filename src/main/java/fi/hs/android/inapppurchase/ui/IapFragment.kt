package fi.hs.android.inapppurchase.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import fi.hs.android.common.api.analytics.Analytics
import org.koin.android.ext.android.inject

/**
 * Base of the screens the in-app purchase feedback and restore activities show in iapRoot.
 */
abstract class IapFragment : Fragment() {

    val analytics: Analytics by inject()

    /** The hosting activity, null while detached. */
    val lifecycleActivity: FragmentActivity?
        get() = activity
}
