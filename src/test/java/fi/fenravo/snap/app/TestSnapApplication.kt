package fi.fenravo.snap.app

import android.content.ContentProvider
import android.content.pm.PackageManager
import java.lang.reflect.Method
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.TestLifecycleApplication

/**
 * Robolectric creates this in place of the manifest's SnapApplication (a class named "Test" + the
 * application's name in its package). The app's own start runs unchanged. Before each test the manifest's
 * content providers are created, as Android does at process start and Robolectric does not (Firebase starts
 * from its provider); after each test Koin's global context is stopped, as the end of the process would, so
 * the next test's application can start it again.
 */
class TestSnapApplication : SnapApplication(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {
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
