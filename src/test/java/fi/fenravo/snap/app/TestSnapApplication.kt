package fi.fenravo.snap.app

import android.content.ContentProvider
import android.content.pm.PackageManager
import java.lang.reflect.Method
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication

/**
 * Robolectric creates this in place of the manifest's SnapApplication (a class named "Test" + the
 * application's name in its package). The app's own start runs unchanged. Before each test the manifest's
 * content providers are created, as Android does at process start and Robolectric does not (Firebase starts
 * from its provider); after each test Koin's global context is stopped, as the end of the process would, so
 * the next test's application can start it again. An exception that nothing catches ends the run, as Android's
 * own last-resort handler ends the process (crash reporters hand on to it). The device has no Google Play
 * services: binding to the advertising-id service fails, as it does there (Robolectric would report it bound
 * and never connect it).
 */
class TestSnapApplication : SnapApplication(), TestLifecycleApplication {
    override fun onCreate() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { _, e -> throw e }
        super.onCreate()
    }

    override fun beforeTest(method: Method) {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        stopKoin()
    }
}
