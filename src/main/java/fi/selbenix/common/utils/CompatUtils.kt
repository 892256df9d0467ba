package fi.selbenix.common.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object CompatUtils {
    /** The manager the fragment was added to, or null when it is not attached. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getCompatFragmentManager(fragment: Fragment): FragmentManager? = fragment.fragmentManager

    @JvmStatic
    fun getDrawableCompat(resources: Resources, id: Int): Drawable? = ResourcesCompat.getDrawable(resources, id, null)
}
