/*
 * An immutable bundle of the numbers that describe a muzzle flash's particles. All of them are
 * fixed in the constructor, and nothing here reads them back or draws them.
 */
package com.fs.starfarer.api.loading;

import java.awt.Color;

/** The particles a gun throws from its barrel when it fires. */
public class MuzzleFlashSpec {

	private final float length;
	private final float spread;
	private final float particleSizeMin;
	private final float particleSizeRange;
	private final float particleDuration;
	private final int particleCount;
	private final Color particleColor;

	public MuzzleFlashSpec(float length, float spread, float particleSizeMin, float particleSizeRange,
			float particleDuration, int particleCount, Color particleColor) {
		this.length = length;
		this.spread = spread;
		this.particleSizeMin = particleSizeMin;
		this.particleSizeRange = particleSizeRange;
		this.particleDuration = particleDuration;
		this.particleCount = particleCount;
		// The colour is stored as the reference that was passed in.
		this.particleColor = particleColor;
	}
}
