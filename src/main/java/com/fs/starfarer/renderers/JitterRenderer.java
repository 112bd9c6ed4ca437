/*
 * Draws a fixed number of sprite copies at pseudo-random offsets from a point. Each render builds
 * a Random from the stored seed, so the same offsets repeat every frame until updateSeed picks a
 * new seed. Linear mode needs both a direction and setUseCircularJitter(false); otherwise copies
 * scatter in a disc.
 */
package com.fs.starfarer.renderers;

import java.util.Random;

import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.Sprite;

/**
 * Draws copies of a sprite at random offsets around a point: in a circle, or along a direction.
 * The offsets change only when the seed is updated.
 */
public class JitterRenderer {

	private long seed = new Random().nextLong();
	private Vector2f direction = null;
	private float length = 0f;
	private boolean circular = true;

	public void updateSeed() {
		seed = new Random().nextLong();
	}

	/** Copies go along this direction (both ways) instead of around; null for around. */
	public void setJitterDirection(Vector2f direction) {
		this.direction = direction;
	}

	/** How far along the direction copies go, past the range. */
	public void setJitterLength(float length) {
		this.length = length;
	}

	public void setUseCircularJitter(boolean circular) {
		this.circular = circular;
	}

	public void render(Sprite sprite, float x, float y, float range, int copies) {
		Random random = new Random(seed);
		for (int i = 0; i < copies; i++) {
			float ox, oy;
			if (direction != null && !circular) {
				// The distance is uniform in [-(range + length), range + length) and multiplies
				// the direction as given, so a direction longer than 1 stretches the spread.
				float d = (random.nextFloat() * 2f - 1f) * (range + length);
				ox = direction.x * d;
				oy = direction.y * d;
			} else {
				double a = random.nextFloat() * Math.PI * 2;
				// The radius is uniform in [0, range), so copies are denser toward the centre of
				// the disc.
				float r = random.nextFloat() * range;
				ox = (float) Math.cos(a) * r;
				oy = (float) Math.sin(a) * r;
			}
			sprite.renderAtCenter(x + ox, y + oy);
		}
	}
}
