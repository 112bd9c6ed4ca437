/*
 * Defines the base that every maneuver extends. A subclass is built with the ship and its AI, and
 * advance is called each frame. In it the maneuver reads the ship's state and writes heading,
 * speed and facing into the navigator that ManeuverAI hands out.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.combat.ai.ShieldAI;
import com.fs.starfarer.combat.ai.ThreatEvaluator;
import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.ai.movement.ShipNavigator;
import com.fs.starfarer.combat.entities.Ship;

/**
 * A plan of movement a ship's AI runs each frame: it tells the navigator where to head, how fast,
 * and which way to face.
 */
public abstract class Maneuver {

	/** The ship's AI as the maneuvers and the AI parts see it. */
	public static interface ManeuverAI {
		ShipwideAIFlags getAIFlags();

		ThreatEvaluator getThreatEvaluator();

		ShipNavigator getNavigator();

		ShieldAI getShieldAI();

		AttackAIModule getAttackAI();

		/** How far off the AI looks for targets. */
		void setMaxTargetRange(float range);
	}

	protected final Ship ship;
	protected final ManeuverAI ai;

	protected Maneuver(Ship ship, ManeuverAI ai) {
		this.ship = ship;
		this.ai = ai;
	}

	/** Sets the navigator's heading, speed and facing for this frame. */
	public abstract void advance(float amount);

	/** The enemy ship the maneuver is about, or null. */
	public Ship getTarget() {
		// Maneuvers without an enemy keep this null; those that have one override it.
		return null;
	}
}
