package fi.fenravo.snap.app

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import fi.hs.android.common.api.providers.BuildConfigProvider

/**
 * Runs when the user allows error reports: Crashlytics starts collecting, with the build type as
 * a key on every report.
 */
fun crashlyticsOnEnable(context: Context, buildConfigProvider: BuildConfigProvider) {
    FirebaseCrashlytics.getInstance().apply {
        setCrashlyticsCollectionEnabled(true)
        setCustomKey("build_type", buildConfigProvider.buildType.name)
    }
}
