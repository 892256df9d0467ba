package fi.selbenix.booklibraryui.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** The activity the fragment is attached to, or null when it is not attached. */
internal val Fragment.lifecycleActivity: FragmentActivity? get() = activity
