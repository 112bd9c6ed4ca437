/*
 * A single step method, called with the frame's elapsed time.
 */
package com.fs.starfarer.combat.ai;

/**
 * An AI the engine advances each frame.
 */
public interface AI {
	void advance(float amount);
}
