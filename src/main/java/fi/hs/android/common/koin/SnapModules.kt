package fi.hs.android.common.koin

import com.fenravo.android.koin.SnapModule
import org.koin.dsl.ModuleDeclaration

/**
 * A [SnapModule] of one Koin module (as [com.fenravo.android.koin.snapModule]).
 */
fun snapModule(moduleDeclaration: ModuleDeclaration): SnapModule =
    com.fenravo.android.koin.snapModule(moduleDeclaration)
