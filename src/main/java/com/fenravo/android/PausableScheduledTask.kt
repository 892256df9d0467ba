/*
 * Runs execute again and again on its own single background thread, about one period after the
 * last run, and lets callers pause and resume that schedule. The last run time is kept as a
 * preference under id and read through a mapping, so the delay is computed from a value the
 * factory stores. start schedules one future, and each run records its time and schedules the next
 * before calling execute. internalStop cancels the pending future, and runWhen drives start and
 * stop from an observable flag.
 */
package com.fenravo.android

import android.content.Context
import com.fenravo.android.extensions.timestampPreference
import com.fenravo.android.time.Duration
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.Timestamp.AbsoluteTime
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlin.ranges.LongRange
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.random
import mu.KotlinLogging

abstract class PausableScheduledTask(
    preferenceFactory: ObservablePreferenceFactory,
    val id: String,
    val period: Duration,
    val randomizedStartPeriod: Duration?
) {
    companion object {
        fun create(
            preferenceFactory: ObservablePreferenceFactory,
            id: String,
            period: Duration,
            lastExecution: Timestamp.AbsoluteTime? = null,
            randomizedStartPeriod: Duration? = null,
            task: () -> Unit
        ): PausableScheduledTask =
            object : PausableScheduledTask(preferenceFactory, id, period, randomizedStartPeriod) {
                init {
                    if (lastExecution != null) {
                        // A supplied lastExecution overwrites the stored preference value at
                        // construction.
                        this.lastExecution = lastExecution
                    }
                }

                override fun execute() {
                    task()
                }
            }

        fun create(
            context: Context,
            id: String,
            period: Duration,
            lastExecution: Timestamp.AbsoluteTime? = null,
            jitter: Duration? = null,
            task: () -> Unit
        ): PausableScheduledTask =
            object : WithDefaultPreferences(context, id, period, jitter) {
                init {
                    if (lastExecution != null) {
                        this.lastExecution = lastExecution
                    }
                }

                override fun execute() {
                    task()
                }
            }

        fun createInMemory(
            id: String,
            period: Duration,
            randomizedStartPeriod: Duration? = null,
            task: () -> Unit
        ): PausableScheduledTask =
            object : PausableScheduledTask(InMemoryPreferenceFactory, id, period, randomizedStartPeriod) {
                override fun execute() {
                    task()
                }
            }
    }

    abstract class WithDefaultPreferences(
        context: Context,
        id: String,
        period: Duration,
        randomizedStartPeriod: Duration?
    ) : PausableScheduledTask(
        ObservablePreferenceFactory.createWithDefaultSharedPreferencesName(context),
        id,
        period,
        randomizedStartPeriod
    )

    val logger = KotlinLogging.logger(id)

    /**
     * A stored time that is not in the past reads back as AbsoluteTime.create(-period ms); the
     * reverse map stores the new time unchanged.
     */
    val lastExecutionObservable = preferenceFactory.timestampPreference(id) { AbsoluteTime.ZERO }
        .twoWayMap(
            { if (it.inPast) it else AbsoluteTime.create(-period.toMilliseconds) },
            { _, t -> t }
        )
    var lastExecution: Timestamp.AbsoluteTime by lastExecutionObservable

    private val executor = Executors.newSingleThreadScheduledExecutor()
    private var scheduledFuture: ScheduledFuture<*>? = null
    open val canExecute = true

    abstract fun execute()

    fun executeAndSchedule() {
        logger.trace { "executeAndSchedule() called" }
        lastExecution = AbsoluteTime.now()
        // The future running this call is not done yet, so it is cleared to let start schedule the
        // next run; with one thread, that run waits until execute returns.
        scheduledFuture = null
        start(false)
        execute()
    }

    @Synchronized
    open fun start(restart: Boolean) {
        if (restart) {
            internalStop()
        }
        logger.trace { "start(restart = $restart) called $id" }
        // While a future is pending, repeated start(false) calls do nothing, so runs never stack.
        if ((scheduledFuture == null || scheduledFuture!!.isDone) && canExecute) {
            // Example: with a period of 60000 ms and 20000 ms elapsed, diff is 40000 ms; with
            // 90000 ms elapsed it is 0 and dropped unless lastExecution is ZERO. restart always
            // uses 0.
            val delay =
                if (restart) 0L
                else {
                    // An overdue task starts after a random delay within randomizedStartPeriod
                    val diff = (period.toMilliseconds - lastExecution.elapsedMs)
                        .coerceAtLeast(0)
                        .takeIf { it > 0 || lastExecution == AbsoluteTime.ZERO }
                    // With no randomizedStartPeriod the random range is 0..0, so an overdue task
                    // starts at once.
                    diff ?: LongRange(0, randomizedStartPeriod?.toMilliseconds ?: 0).random(Random)
                }
            logger.trace { "scheduling $id in $delay ms" }
            scheduledFuture = executor.schedule(Runnable { executeAndSchedule() }, delay, TimeUnit.MILLISECONDS)
        }
    }

    private var subscription: Subscription? = null

    fun runWhen(isActive: Observable<Boolean>) = apply {
        subscription?.close()
        // True schedules without restarting; false cancels the future but keeps the subscription,
        // so a later true resumes the task.
        subscription = isActive.runAndOnChange { if (it) start(false) else internalStop() }
    }

    /**
     * Closing the subscription first keeps the flag from restarting the task; the result tells
     * whether a future was pending.
     */
    fun stop(): Boolean {
        subscription?.close()
        subscription = null
        return internalStop()
    }

    @Synchronized
    fun internalStop(): Boolean {
        logger.trace { "stop() called $id" }
        return scheduledFuture?.also {
            // cancel(false) does not interrupt an execute that is already running; the result is
            // true whenever a future existed, done or not.
            if (!it.isDone) it.cancel(false)
            scheduledFuture = null
        } != null
    }

    var lastExecutionTime: Timestamp.AbsoluteTime
        get() = lastExecution
        @Synchronized
        set(timestamp) {
            logger.trace { "setLastExecutionTime() called $id" }
            lastExecution = timestamp
            // Only a task that had a future is rescheduled, with the delay recomputed from the new
            // time; a stopped task stays stopped.
            if (internalStop()) start(false)
        }
}
