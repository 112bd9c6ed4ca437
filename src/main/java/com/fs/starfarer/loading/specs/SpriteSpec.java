/*
 * Collects a sprite's path, centre, size, collision radius and wing spacing through setters; each
 * starts at null or zero until set. Centre and size are vectors made with the object, and the
 * setters write into them, so getSize hands out the live vector.
 */
package com.fs.starfarer.loading.specs;

import org.lwjgl.util.vector.Vector2f;

/**
 * A sprite by path, with its centre, size and collision radius.
 */
public class SpriteSpec {

	private String sprite;
	private Vector2f center = new Vector2f();
	private Vector2f size = new Vector2f();
	private float collisionRadius;
	private float spacing;

	public void setCenter(float x, float y) {
		center.set(x, y);
	}

	public void setSize(float width, float height) {
		size.set(width, height);
	}

	public void setSprite(String sprite) {
		this.sprite = sprite;
	}

	public void setCollisionRadius(float collisionRadius) {
		this.collisionRadius = collisionRadius;
	}

	/**
	 * Returns the same field as getSprite.
	 */
	public String getSpriteName() {
		return sprite;
	}

	public float getWidth() {
		return size.x;
	}

	public float getHeight() {
		return size.y;
	}

	public float getCenterX() {
		return center.x;
	}

	public float getCenterY() {
		return center.y;
	}

	/** How far apart the craft of a wing fly, before scaling; 0 unless set. */
	public float getSpacing() {
		return spacing;
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}

	public String getSprite() {
		return sprite;
	}

	/**
	 * Changes made to the returned vector change this spec's width and height.
	 */
	public Vector2f getSize() {
		return size;
	}

	public float getCollisionRadius() {
		return collisionRadius;
	}
}
