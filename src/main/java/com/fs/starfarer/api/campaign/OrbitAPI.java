/*
 * Advanced with the frame time to move its entity.
 */
package com.fs.starfarer.api.campaign;

/**
 * Moves an entity each frame: around a focus, or after another entity.
 */
public interface OrbitAPI {
	void advance(float amount);
}
