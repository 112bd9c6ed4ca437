package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipwideAIFlags;

/**
 * What flies a ship: advanced by the ship every frame, it gives the ship its commands.
 */
public interface ShipAI {

	void advance(float amount);

	ShipwideAIFlags getAIFlags();
}
