package com.fs.graphics.particle;

/**
 * A particle at a position, advanced and drawn by its group.
 */
public abstract class BaseParticle {

	protected float x;
	protected float y;
	private boolean done = false;

	public BaseParticle(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public abstract void advance(float amount);

	/** Draws the particle offset by the group's position. */
	public abstract void render(float offsetX, float offsetY);

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone() {
		done = true;
	}
}
