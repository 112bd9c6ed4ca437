/*
 * Interface for a missile's per-frame controller, passed the elapsed time on each call.
 */
package com.fs.starfarer.api.combat;

/**
 * Flies a missile: each frame it gives the missile its commands.
 */
public interface MissileAIPlugin {
	void advance(float amount);
}
