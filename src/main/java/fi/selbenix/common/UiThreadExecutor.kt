package fi.selbenix.common

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** Runs each command on the main thread, posted after what is already queued there. */
object UiThreadExecutor : Executor {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
