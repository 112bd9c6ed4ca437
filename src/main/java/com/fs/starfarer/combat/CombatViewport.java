/*
 * Maps between world and screen for the battle. The visible area is the screen size times zoom,
 * centred on center; the lower-left corner is worked out on every call, so a change of center or
 * zoom takes effect at once. applyProjection loads that area as GL's orthographic projection, and
 * convertScreenToWorld undoes the same mapping for mouse positions.
 */
package com.fs.starfarer.combat;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * The part of the battle on screen: a center in the world, the screen's size and a zoom (world
 * units per pixel).
 */
public class CombatViewport {

	private final Vector2f center = new Vector2f();
	private float screenWidth;
	private float screenHeight;
	/**
	 * With the default zoom of 2, a 1280-pixel-wide screen shows 2560 world units.
	 */
	private float zoom = 2f;
	private float alphaMult = 1f;

	public CombatViewport(float screenWidth, float screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public void setCenter(Vector2f location) {
		// Copies the coordinates into this viewport's own vector instead of keeping the caller's.
		center.set(location);
	}

	/**
	 * Returns the live vector, so changing it moves the view.
	 */
	public Vector2f getCenter() {
		return center;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public float getVisibleWidth() {
		return screenWidth * zoom;
	}

	public float getVisibleHeight() {
		return screenHeight * zoom;
	}

	/** The world x of the lower left corner. */
	public float getLLX() {
		// For example, a center of (0, 0), a width of 1280 and a zoom of 2 give -1280.
		return center.x - getVisibleWidth() / 2f;
	}

	public float getLLY() {
		return center.y - getVisibleHeight() / 2f;
	}

	public float getAlphaMult() {
		return alphaMult;
	}

	public void setAlphaMult(float alphaMult) {
		this.alphaMult = alphaMult;
	}

	/**
	 * Uses strict comparisons; distance widens the visible rectangle by that margin on every side.
	 */
	public boolean isNearViewport(Vector2f location, float distance) {
		return location.x > getLLX() - distance && location.x < getLLX() + getVisibleWidth() + distance
				&& location.y > getLLY() - distance && location.y < getLLY() + getVisibleHeight() + distance;
	}

	/** Screen pixels to world coordinates. */
	public Vector2f convertScreenToWorld(float x, float y) {
		// Screen y counts from the bottom, as LWJGL's mouse does. For example, pixel x 640 with
		// center 0, width 1280 and zoom 2 gives -1280 + 1280 = 0.
		return new Vector2f(getLLX() + x * zoom, getLLY() + y * zoom);
	}

	/** Sets GL's projection to this view of the world. */
	public void applyProjection() {
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// Uses the same rectangle as getLLX, getLLY and the visible size, so drawing and mouse
		// mapping agree.
		GL11.glOrtho(getLLX(), getLLX() + getVisibleWidth(), getLLY(), getLLY() + getVisibleHeight(), -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
	}
}
