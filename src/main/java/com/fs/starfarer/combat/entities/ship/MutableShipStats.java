package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.loading.specs.ShipHullSpec;

/**
 * A ship's stats as its hull gives them, with the modifiers that systems and effects apply.
 */
public class MutableShipStats {

	private final MutableStat maxSpeed;
	private final MutableStat acceleration;
	private final MutableStat deceleration;
	private final MutableStat maxTurnRate;
	private final MutableStat turnAcceleration;
	private final MutableStat fluxCapacity;
	private final MutableStat fluxDissipation;
	private final MutableStat ventRateMult = new MutableStat(1f);
	private final MutableStat shieldDamageTakenMult = new MutableStat(1f);

	public MutableShipStats(ShipHullSpec hull) {
		maxSpeed = new MutableStat(hull.getMaxSpeed());
		acceleration = new MutableStat(hull.getAcceleration());
		deceleration = new MutableStat(hull.getDeceleration());
		maxTurnRate = new MutableStat(hull.getMaxTurnRate());
		turnAcceleration = new MutableStat(hull.getTurnAcceleration());
		fluxCapacity = new MutableStat(hull.getFluxCapacity());
		fluxDissipation = new MutableStat(hull.getFluxDissipation());
	}

	public MutableStat getMaxSpeed() {
		return maxSpeed;
	}

	public MutableStat getAcceleration() {
		return acceleration;
	}

	public MutableStat getDeceleration() {
		return deceleration;
	}

	public MutableStat getMaxTurnRate() {
		return maxTurnRate;
	}

	public MutableStat getTurnAcceleration() {
		return turnAcceleration;
	}

	public MutableStat getFluxCapacity() {
		return fluxCapacity;
	}

	public MutableStat getFluxDissipation() {
		return fluxDissipation;
	}

	public MutableStat getVentRateMult() {
		return ventRateMult;
	}

	public MutableStat getShieldDamageTakenMult() {
		return shieldDamageTakenMult;
	}
}
