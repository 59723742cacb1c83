/*
 * Polling work that the runner repeats until run sets complete.
 */
package com.belvitro.artery.utils.polling;

public abstract class PollingTask {

	protected volatile boolean complete;

	public boolean isComplete() {
		return complete;
	}

	public abstract void run();

}
