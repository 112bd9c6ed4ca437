/*
 * Interface that adds a reset hook to beam effect plugins holding per-beam state.
 */
package com.fs.starfarer.api.combat;

/**
 * A beam effect that keeps state: each new beam resets it.
 */
public interface BeamEffectPluginWithReset extends BeamEffectPlugin {
	void reset();
}
