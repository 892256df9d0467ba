package com.fenravo.android.extensions

import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat

/**
 * Extension functions for [android.content.pm.PackageInfo].
 */

/**
 * Returns the versionCode.
 */
public val PackageInfo.versionCodeCompat: Long
    get() = PackageInfoCompat.getLongVersionCode(this)
