/*
 * Counts time toward a randomly chosen interval. An advance that reaches it sets a one-frame flag,
 * resets the count and picks the next interval, and forcing makes the next advance fire.
 */
package com.fs.starfarer.util;

/**
 * Fires once every interval, each interval a random length between a minimum and a maximum.
 */
public class IntervalTracker {

	private final float minInterval;
	private final float maxInterval;
	private float elapsed = 0f;
	private float interval;
	private boolean elapsedThisFrame = false;
	private boolean forced = false;

	public IntervalTracker(float minInterval, float maxInterval) {
		this.minInterval = minInterval;
		this.maxInterval = maxInterval;
		interval = pickInterval();
	}

	private float pickInterval() {
		// Picks uniformly from min up to, but not including, max.
		return minInterval + (maxInterval - minInterval) * (float) Math.random();
	}

	public void advance(float amount) {
		elapsedThisFrame = false;
		elapsed += amount;
		if (forced || elapsed >= interval) {
			forced = false;
			elapsedThisFrame = true;
			// The count restarts at 0 and any overshoot is dropped: with an interval of 1, an
			// advance of 1.3 starts the next interval from 0, not 0.3.
			elapsed = 0f;
			interval = pickInterval();
		}
	}

	/** Whether the interval ran out in the last advance. */
	public boolean intervalElapsed() {
		return elapsedThisFrame;
	}

	/** Makes the next advance fire. */
	public void forceIntervalElapsed() {
		// The flag is cleared when the next advance fires.
		forced = true;
	}
}
