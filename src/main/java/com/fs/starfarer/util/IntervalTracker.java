package com.fs.starfarer.util;

/**
 * Counts down intervals of a random length between a minimum and a maximum; intervalElapsed()
 * is true once per interval, right after the advance that ended it.
 */
public class IntervalTracker {

	private float minInterval;
	private float maxInterval;
	private float elapsed = 0f;
	private float interval;
	private boolean intervalElapsed = false;

	public IntervalTracker(float minInterval, float maxInterval) {
		this.minInterval = minInterval;
		this.maxInterval = maxInterval;
		interval = nextInterval();
	}

	private float nextInterval() {
		return minInterval + (maxInterval - minInterval) * (float) Math.random();
	}

	public void advance(float amount) {
		elapsed += amount;
		intervalElapsed = false;
		if (elapsed >= interval) {
			elapsed -= interval;
			if (elapsed > interval) elapsed = 0f;
			interval = nextInterval();
			intervalElapsed = true;
		}
	}

	public boolean intervalElapsed() {
		return intervalElapsed;
	}
}
