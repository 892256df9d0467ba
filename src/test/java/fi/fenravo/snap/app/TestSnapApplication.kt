package fi.fenravo.snap.app

import java.lang.reflect.Method
import org.koin.core.context.stopKoin
import org.robolectric.TestLifecycleApplication

/**
 * Robolectric creates this in place of the manifest's SnapApplication (a class named "Test" + the
 * application's name in its package). The app's own start runs unchanged; after each test Koin's global
 * context is stopped, as the end of the process would, so the next test's application can start it again.
 */
class TestSnapApplication : SnapApplication(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        stopKoin()
    }
}
