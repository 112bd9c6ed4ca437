/*
 * Per-frame contract for the launcher's loop: advance by the capped frame time, then render.
 */
package com.fs.starfarer;

/**
 * A state of the game window (loading, title, campaign, combat): the frame loop advances the
 * current one by the frame time and renders it.
 */
public interface GameState {
	void advance(float amount);
	void render();
}
