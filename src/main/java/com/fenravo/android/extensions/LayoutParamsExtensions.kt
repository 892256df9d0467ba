/*
 * Exposes a nullable gravity on any ViewGroup.LayoutParams by checking its concrete subclass at
 * runtime and reading or writing that subclass's own gravity field. The getter returns null for
 * any type it does not match, so callers cannot tell "unsupported" apart from "no value".
 * GridLayout params are handled only on write, through setGravity.
 */
package com.fenravo.android.extensions

import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager

/**
 * Extension property ViewGroup.LayoutParams.gravity versions of setting gravity property of the layout parameter.
 */
public var ViewGroup.LayoutParams.gravity: Int?
    get() = when (this) {
        is ActionBar.LayoutParams -> gravity
        is FrameLayout.LayoutParams -> gravity
        is CoordinatorLayout.LayoutParams -> gravity
        is DrawerLayout.LayoutParams -> gravity
        is android.app.ActionBar.LayoutParams -> gravity
        is LinearLayout.LayoutParams -> gravity
        is LinearLayoutCompat.LayoutParams -> gravity
        is WindowManager.LayoutParams -> gravity
        is ViewPager.LayoutParams -> gravity
        else -> null
    }
    set(gravity) {
        // Assigning null is a no-op: the existing gravity stays as it was. A type that matches no
        // branch is also silently ignored, because the when has no else branch. For example,
        // setting gravity on a plain ViewGroup.LayoutParams changes nothing.
        gravity?.let { gravityValue ->
            when (this) {
                is ActionBar.LayoutParams -> this.gravity = gravityValue
                is FrameLayout.LayoutParams -> this.gravity = gravityValue
                is CoordinatorLayout.LayoutParams -> this.gravity = gravityValue
                is DrawerLayout.LayoutParams -> this.gravity = gravityValue
                is GridLayout.LayoutParams -> this.setGravity(gravityValue)
                is android.app.ActionBar.LayoutParams -> this.gravity = gravityValue
                is LinearLayout.LayoutParams -> this.gravity = gravityValue
                is LinearLayoutCompat.LayoutParams -> this.gravity = gravityValue
                is WindowManager.LayoutParams -> this.gravity = gravityValue
                is ViewPager.LayoutParams -> this.gravity = gravityValue
            }
        }
    }
