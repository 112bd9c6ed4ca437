/*
 * Models a ship's shield as an on flag plus an active arc that grows toward the spec's arc at
 * UNFOLD_RATE while on and shrinks to zero while off, advanced once a frame. While on it also
 * charges the spec's upkeep as flux with the hard-flux flag false, and absorb charges damage as
 * hard flux, both through the ship's FluxTracker. isWithinArc tests points against the current
 * facing and active arc, measured from the center that getLocation computes.
 */
package com.fs.starfarer.combat.systems;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.ShieldSpec;
import com.fs.starfarer.prototype.Utils;

/**
 * A ship's shield: raised and lowered, it unfolds to its arc, faces where the ship aims, costs
 * upkeep flux while up and turns damage into hard flux.
 */
public class Shield {

	/** Degrees per second of unfolding. */
	public static final float UNFOLD_RATE = 360f;

	private final Ship ship;
	private final ShieldSpec spec;
	private boolean on = false;
	private float activeArc = 0f;
	private float facing;

	public Shield(Ship ship, ShieldSpec spec) {
		this.ship = ship;
		this.spec = spec;
		this.facing = ship.getFacing();
	}

	public ShieldSpec getSpec() {
		return spec;
	}

	public boolean isOn() {
		return on;
	}

	public void toggleOn() {
		// Raising the shield is refused while the ship is overloaded or venting; lowering it
		// always works.
		if (ship.getFluxTracker().isOverloadedOrVenting()) return;
		on = true;
	}

	public void toggleOff() {
		on = false;
	}

	public float getArc() {
		return spec.getArc();
	}

	public float getActiveArc() {
		return activeArc;
	}

	public float getRadius() {
		return spec.getRadius();
	}

	public float getFacing() {
		return facing;
	}

	public void setFacing(float facing) {
		this.facing = facing;
	}

	/** The shield's center in the world. */
	public Vector2f getLocation() {
		// Spec offsets are rotated by facing minus 90, so at a facing of 90 they apply unrotated.
		Vector2f offset = Utils.rotate(new Vector2f(spec.getCenterX(), spec.getCenterY()), ship.getFacing() - 90f);
		return Vector2f.add(ship.getLocation(), offset, null);
	}

	/** Whether a point lies in the shield's active arc (at any distance). */
	public boolean isWithinArc(Vector2f point) {
		// Once the shield is turned off it covers nothing at once, even though activeArc still
		// folds down over later frames.
		if (!on || activeArc <= 0) return false;
		float angle = Utils.angleBetween(getLocation(), point);
		// The point must lie within half the active arc of facing: a 90-degree arc covers 45
		// degrees to either side.
		return Math.abs(Utils.angleDiff(facing, angle)) <= activeArc / 2f;
	}

	/** Turns damage into hard flux; returns false when the ship overloaded. */
	public boolean absorb(float damage) {
		// With 100 damage, 0.8 flux per damage and a multiplier of 1, 80 hard flux is added.
		float flux = damage * spec.getFluxPerDamageAbsorbed() * ship.getMutableStats().getShieldDamageTakenMult().getModifiedValue();
		return ship.getFluxTracker().increaseFlux(flux, true);
	}

	public void advance(float amount) {
		if (on) {
			activeArc = Math.min(spec.getArc(), activeArc + UNFOLD_RATE * amount);
			ship.getFluxTracker().increaseFlux(spec.getUpkeepCost() * amount, false);
		} else {
			activeArc = Math.max(0f, activeArc - UNFOLD_RATE * amount);
		}
	}

	/**
	 * A system's look for the shield at level: colors, and thickness and fluctuation multipliers
	 * less 1. The shield here draws in its spec's colors, so it keeps them.
	 */
	public void applyShieldEffects(java.awt.Color innerColor, java.awt.Color ringColor, float thicknessMult, float fluctuationMult, float level) {
	}

	/** Whether it is a front shield, fixed ahead of the ship: none here is. */
	public boolean isFront() {
		return false;
	}

	/** Seconds to unfold to the full arc. */
	public float getUnfoldTime() {
		// A 180-degree arc unfolds in 0.5.
		return getArc() / UNFOLD_RATE;
	}

	/** Whether it turns to face where its ship aims: every shield here does. */
	public boolean isOmni() {
		return true;
	}
}
