/*
 * Keeps a "phased" status entry up under STATUSKEY2 on every frame the base system reports it
 * active, and does nothing of its own when used.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.ShipSystemSpec;

/**
 * The phase cloak: while it is on or charging down the ship is phased, out of reach of shots and
 * missiles, and (by its spec) can't fire; it costs flux per second, and the soft flux
 * dissipates meanwhile.
 */
public class PhaseCloakSystem extends BaseShipSystem {

	public PhaseCloakSystem(Ship owner, ShipSystemSpec systemSpec) {
		super(owner, systemSpec);
	}

	public void advanceImpl(float amount) {
		if (isActive()) maintainStatus(STATUSKEY2, "phased", false);
	}

	public void useSystem() {
	}
}
