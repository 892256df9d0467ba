package com.fenravo.android.extensions

import com.fenravo.android.time.Duration
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

/**
 * Extension functions for the ScheduledExecutorService that use the Duration sealed class to make
 * sure the user has to configure the time unit value explicitly.
 */

/**
 * Allows use of Duration to explicitly define the unit of time when scheduling the execution of a command.
 * @param duration to wait before executing the given command.
 * @param task the Unit to being executed.
 * @return the ScheduledFuture representing pending completion of the task.
 */
public fun ScheduledExecutorService.schedule(
    duration: Duration,
    task: () -> Unit
): ScheduledFuture<*> {
    // The value and time unit are passed through unchanged, so no conversion or rounding happens
    // here. Zero or negative delays run the task as soon as possible.
    return schedule(task, duration.value, duration.timeUnit)
}
