/*
 * Bundles a Koin module with a callback that takes a Koin instance.
 */
package com.fenravo.android.koin

import org.koin.core.Koin
import org.koin.core.module.Module

data class SnapModule(
    val module: Module,
    val executeInBackground: (Koin) -> Unit,
)
