/*
 * Turns frame time into whole emission ticks and carries the remainder from frame to frame.
 */
package com.fs.graphics.particle;

/**
 * Emits particles at a fixed interval: advance calls everyFrame each frame and emit once per
 * interval that has passed.
 */
public abstract class BaseParticleEmitter {

	private float timer = 0f;

	public abstract void emit(float amount);

	public abstract void everyFrame(float amount);

	/** Seconds between emissions. */
	public abstract float getInterval();

	public void advance(float amount) {
		everyFrame(amount);
		// The remainder carries over: with an interval of 0.1 and a frame of 0.25, emit runs twice
		// and 0.05 waits for the next frame.
		timer += amount;
		// Read every frame, so the emission rate may change; it must be above zero for the loop to
		// end.
		float interval = getInterval();
		while (timer >= interval) {
			timer -= interval;
			// Each call receives the interval, not the frame time.
			emit(interval);
		}
	}
}
