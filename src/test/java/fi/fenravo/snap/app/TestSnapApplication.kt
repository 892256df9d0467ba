package fi.fenravo.snap.app

import android.content.ContentProvider
import androidx.appcompat.app.AppCompatDelegate
import android.content.pm.PackageManager
import android.os.SystemClock
import java.lang.reflect.Method
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.TestLifecycleApplication

/**
 * Robolectric creates this in place of the manifest's SnapApplication (a class named "Test" + the
 * application's name in its package). The app's own start runs unchanged. Before each test the process
 * gets its name and the manifest's content providers are created, as Android does at process start and
 * Robolectric does not (Firebase starts from its provider); after each test Koin's global context is
 * stopped and WorkManager and androidx.startup forget their instance (kept in static fields), as the end
 * of the process would, so the next test's application starts them again. An exception that nothing
 * catches ends the run, as Android's own last-resort handler ends the process (crash reporters hand on to it). The device has no Google Play
 * services: binding to the advertising-id service fails, as it does there (Robolectric would report it bound
 * and never connect it). The device's wall clock starts at the real time, as a phone's does (Robolectric's paused clock
 * starts near 0, and the framework's System.currentTimeMillis() follows it; setting it moves the uptime along).
 */
class TestSnapApplication : SnapApplication(), TestLifecycleApplication {
    override fun onCreate() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { _, e -> throw e }
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        super.onCreate()
    }

    override fun beforeTest(method: Method) {
        // the app's process: Android's package manager names it after the package when the manifest names
        // none, Robolectric leaves it null (WorkManager runs work only in the app's own process)
        applicationInfo.processName = applicationInfo.processName ?: packageName
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        // work still in flight (a pager's next page from the server) lands while this test's graph stands, not in
        // the next test's looper
        repeat(5) { Thread.sleep(40); shadowOf(mainLooper).idle() }
        stopKoin()
        forget(WorkManagerImpl::class.java, "sDelegatedInstance", "sDefaultInstance")
        forget(AppInitializer::class.java, "sInstance")
        // the night mode the app last set and the activities it applies to (AppCompat keeps both process-wide); a
        // new process has neither
        AppCompatDelegate::class.java.getDeclaredField("sDefaultNightMode").apply { isAccessible = true }
            .setInt(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
            .get(null) as MutableCollection<*>).clear()
    }

    private fun forget(type: Class<*>, vararg staticFields: String) = staticFields.forEach { name ->
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
}
