/*
 * Runs a PollingTask on a two-thread scheduler, starting after the initial delay and rescheduling
 * itself every repeat interval until the task reports completion, throws, or the deadline passes.
 * A second job, scheduled for the timeout, cancels the pending run and finishes. Finishing
 * releases the latch that await blocks on and shuts the scheduler down, so a runner cannot be
 * reused. Construction schedules the work at once, so the builder's schedule method both
 * configures and starts it.
 */
package com.belvitro.artery.utils.polling;

import java.time.LocalDateTime;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PollingTaskRunner implements Runnable {

	private CountDownLatch finishWaiting = new CountDownLatch(1);
	private final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(2);
	private PollingTask pollingTask;
	private int repeatInterval;
	private LocalDateTime endtime;
	private ScheduledFuture<?> scheduledFuture;

	public PollingTaskRunner(Builder builder) {
		pollingTask = builder.pollingTask;
		repeatInterval = builder.repeatInterval;
		// This deadline is checked after each run, so no new run is scheduled past it even if the
		// timeout job has not fired yet.
		endtime = LocalDateTime.now().plusSeconds(builder.timeout);

		scheduledFuture = scheduledExecutorService.schedule(this, builder.initialDelay, TimeUnit.SECONDS);
		// stop polling once the timeout is reached
		scheduledExecutorService.schedule(() -> {
			scheduledFuture.cancel(true);
			finish();
		}, builder.timeout, TimeUnit.SECONDS);
	}

	@Override
	public void run() {
		try {
			pollingTask.run();
		} catch (Exception e) {
			// Any exception from the task ends polling at once, with no retry.
			finish();
			return;
		}
		if (!pollingTask.isComplete() && !LocalDateTime.now().isAfter(endtime)) {
			scheduledFuture = scheduledExecutorService.schedule(this, repeatInterval, TimeUnit.SECONDS);
		} else {
			finish();
		}
	}

	public void await() throws InterruptedException {
		finishWaiting.await();
	}

	private void finish() {
		finishWaiting.countDown();
		scheduledExecutorService.shutdownNow();
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {

		private PollingTask pollingTask;
		/**
		 * Defaults are in seconds: first run after 10, then every 5, giving up after 600.
		 */
		private int initialDelay = 10;
		private int repeatInterval = 5;
		private int timeout = 600;

		public Builder task(PollingTask pollingTask) {
			this.pollingTask = pollingTask;
			return this;
		}

		public Builder initialDelay(int initialDelay) {
			this.initialDelay = initialDelay;
			return this;
		}

		public Builder repeatInterval(int repeatInterval) {
			this.repeatInterval = repeatInterval;
			return this;
		}

		public Builder timeout(int timeout) {
			this.timeout = timeout;
			return this;
		}

		public PollingTaskRunner schedule() {
			return new PollingTaskRunner(this);
		}
	}
}
