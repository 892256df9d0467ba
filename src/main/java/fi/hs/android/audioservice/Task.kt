package fi.hs.android.audioservice

/**
 * A command of the audio service. The service runs its tasks one at a time, in arrival order, on
 * its single-thread executor.
 */
internal abstract class Task : Runnable {
    abstract fun execute()

    override fun run() = execute()
}

/**
 * A task whose work finishes elsewhere: it posts to the UI thread or waits for data, so the
 * executor moves on as soon as execute returns.
 */
internal abstract class AsyncTask : Task()
