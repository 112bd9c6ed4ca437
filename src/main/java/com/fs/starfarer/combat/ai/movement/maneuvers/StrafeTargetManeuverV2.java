/*
 * Keeps the ship facing its target every frame and picks a heading from the distance. Beyond the
 * preferred range band it closes at full speed, inside the band it backs away at half speed, and
 * within the band it circles at 0.4 of top speed. While isBackingOff holds, it instead runs out of
 * the target's reach and then circles slowly.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.combat.ai.movement.ShipNavigator;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

/**
 * The default fight: face the target, close to the range of all the ship's weapons, circle it
 * there, and back off out of its reach while told to (flux too high, venting).
 */
public class StrafeTargetManeuverV2 extends Maneuver {

	/** Within this share of the range the ship circles instead of closing. */
	public static final float RANGE_BAND = 0.15f;

	private final Ship target;
	/** Which way round the target the ship circles: 1 counterclockwise, -1 clockwise. */
	private final float strafeDir = Math.random() < 0.5 ? 1f : -1f;

	public StrafeTargetManeuverV2(Ship ship, Ship target, ManeuverAI ai) {
		super(ship, ai);
		this.target = target;
	}

	/** Makes target the ship's target (its missiles home on it), unless either of them is out of the fight. */
	public static void strafeTarget(Ship ship, Ship target, boolean ourNonCombat, boolean targetNonCombat) {
		// If either ship is out of the fight, the target is cleared rather than kept.
		ship.setShipTarget(ourNonCombat || targetNonCombat ? null : target);
	}

	public Ship getTarget() {
		return target;
	}

	/** How far from the target's center the ship keeps: its weapons' common reach, edge to edge. */
	public float getPreferredRange() {
		float range = ai.getAttackAI().getAttackRange();
		// An attack range of zero or less is replaced by 500.
		if (range <= 0) range = 500f;
		// Example: attack range 600, own radius 50 and target radius 100 give 510 + 25 + 100 =
		// 635.
		return range * 0.85f + ship.getCollisionRadius() * 0.5f + target.getCollisionRadius();
	}

	public boolean isBackingOff() {
		ShipwideAIFlags flags = ai.getAIFlags();
		// This flag beats everything, even an overload or vent. An overload or vent beats
		// DO_NOT_BACK_OFF, and BACK_OFF counts only when DO_NOT_BACK_OFF is absent.
		if (flags.hasFlag(ShipwideAIFlags.AIFlags.DO_NOT_BACK_OFF_EVEN_WHILE_VENTING)) return false;
		if (ship.getFluxTracker().isOverloadedOrVenting()) return true;
		return flags.hasFlag(ShipwideAIFlags.AIFlags.BACK_OFF) && !flags.hasFlag(ShipwideAIFlags.AIFlags.DO_NOT_BACK_OFF);
	}

	public void advance(float amount) {
		ShipNavigator navigator = ai.getNavigator();
		float toTarget = Utils.angleBetween(ship.getLocation(), target.getLocation());
		float distance = Utils.getDistance(ship.getLocation(), target.getLocation());
		float range = getPreferredRange();
		navigator.setDesiredFacing(toTarget);
		float max = ship.getEngineController().getEffectiveMaxSpeed();
		if (isBackingOff()) {
			// out of the target's reach, still facing it
			float reach = target.getAttackAI().getWeaponRange() + ship.getCollisionRadius() + target.getCollisionRadius() + 300f;
			// The extra 300 keeps a margin beyond the target's weapon range plus both hulls'
			// radii.
			if (distance < reach) {
				navigator.getCollisionModule().setTargetHeading(toTarget + 180f);
				navigator.setSpeed(max);
			} else {
				navigator.getCollisionModule().setTargetHeading(toTarget + 90f * strafeDir);
				navigator.setSpeed(max * 0.25f);
			}
			return;
		}
		// With a preferred range of 635, the circling band runs from about 540 to 730.
		if (distance > range * (1f + RANGE_BAND)) {
			navigator.getCollisionModule().setTargetHeading(toTarget);
			navigator.setSpeed(max);
		} else if (distance < range * (1f - RANGE_BAND)) {
			navigator.getCollisionModule().setTargetHeading(toTarget + 180f);
			navigator.setSpeed(max * 0.5f);
		} else {
			navigator.getCollisionModule().setTargetHeading(toTarget + 90f * strafeDir);
			navigator.setSpeed(max * 0.4f);
		}
	}
}
