package com.fs.graphics.anim;

/**
 * Something the AnimationManager advances every frame until it is done.
 */
public abstract class BaseAnimation {

	private boolean done = false;

	public abstract void advance(float amount);

	public boolean isDone() {
		return done;
	}

	public void setDone() {
		done = true;
	}
}
