package com.fs.starfarer.combat.ai.movement;

/**
 * Turns a desired heading and speed, and a desired facing, into a ship's engine commands each
 * frame.
 */
public interface EngineAI {

	/** The heading to move along (degrees) and the share of top speed to move at. */
	void setDesiredHeading(float desiredHeading, float desiredSpeedFraction);

	/** The way to face (degrees); Float.MAX_VALUE for none. */
	void setDesiredFacing(float desiredFacing);

	/** Whether the ship is getting out of a collision's way (it may strafe to). */
	void setAvoidingCollision(boolean isAvoidingCollision);

	/** Gives this frame's commands. */
	void advance(float elapsed);
}
