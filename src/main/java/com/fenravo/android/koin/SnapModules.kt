package com.fenravo.android.koin

import org.koin.dsl.ModuleDeclaration
import org.koin.dsl.module

/**
 * A [SnapModule] of one Koin module, with nothing to run in the background.
 */
fun snapModule(moduleDeclaration: ModuleDeclaration): SnapModule =
    SnapModule(module(moduleDeclaration = moduleDeclaration)) {}

/**
 * A [SnapModule] whose Koin module holds the definitions of both declarations, the first ones
 * declared first.
 */
fun snapModule(moduleDeclaration: ModuleDeclaration, moreDeclarations: ModuleDeclaration): SnapModule =
    snapModule {
        moduleDeclaration()
        moreDeclarations()
    }
