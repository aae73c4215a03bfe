/*
 * Wraps a one-thread scheduled pool. execute schedules each task with zero delay, so the unit
 * argument has no effect on timing.
 */
package org.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs its tasks one after another on one background thread.
 */
public final class SingleExecutor {
	private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

	public final void execute(Runnable task, TimeUnit unit) {
		executor.schedule(task, 0, unit);
	}
}
