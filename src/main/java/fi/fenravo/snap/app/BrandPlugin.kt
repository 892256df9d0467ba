package fi.fenravo.snap.app

import com.fenravo.android.koin.SnapModule

/**
 * The brand's part of the app, found with [java.util.ServiceLoader]: exactly one implementation
 * is listed in META-INF/services. Its Koin modules are loaded after the app's own.
 */
interface BrandPlugin {
    val koinModules: List<SnapModule>
}
