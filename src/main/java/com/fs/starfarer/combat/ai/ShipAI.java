/*
 * Every member has an empty default and getAIFlags returns null. An implementation overrides only
 * the advance form that drives it, and callers of getAIFlags must allow for null.
 */
package com.fs.starfarer.combat.ai;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.combat.entities.Ship;

/**
 * What flies a ship: advanced by the ship every frame, it gives the ship its commands. A system's
 * AI (PhaseBrawlerAI) is one too, advanced instead by its ship's AI with the threats, where the
 * ship steers and its target; the defaults let each kind leave out the other's members.
 */
public interface ShipAI {

	default void advance(float amount) {
	}

	default ShipwideAIFlags getAIFlags() {
		return null;
	}

	/** A system AI's frame; moveTarget and facingTarget are null while the ship has none. */
	default void advance(float amount, ThreatEvaluator threats, Vector2f moveTarget, Vector2f facingTarget, Ship target) {
	}

	default void reset() {
	}
}
