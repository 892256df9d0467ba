package fi.fenravo.kit.sanomakit_advertisement

import android.view.Gravity

/**
 * Where the ad sits in its container.
 */
enum class SKAdViewAlignment(val gravity: Int) {
    CENTER(Gravity.CENTER)
}
