/*
 * Counts elapsed time against a duration and keeps a done flag that the manager checks after each
 * advance.
 */
package com.fs.graphics.anim;

/**
 * Something the AnimationManager advances every frame until it is done. Unless advance is
 * overridden, it runs for its duration, then finished is called once and it is done.
 */
public abstract class BaseAnimation {

	private boolean done = false;
	private float duration = 0f;
	private float elapsed = 0f;

	public void advance(float amount) {
		// Once done, further time is ignored, so this path calls finished at most once.
		if (done) return;
		elapsed += amount;
		// With the default duration of 0, the first advance finishes the animation. With duration
		// 1 and frames of 0.4, the third frame (1.2 elapsed) finishes it.
		if (elapsed >= duration) {
			finished();
			setDone();
		}
	}

	/** Called once the duration has passed. */
	public void finished() {
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone() {
		done = true;
	}
}
