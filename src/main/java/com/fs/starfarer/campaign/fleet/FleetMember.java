package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.ShipHullSpec;

/**
 * A ship of a fleet, outside combat: its variant and its combat readiness (0 to 1).
 */
public class FleetMember {

	private static int nextId = 0;

	private final String id;
	private final HullVariantSpec variant;
	private float cr = 0.7f;
	private boolean mothballed = false;
	private boolean suspendRepairs = false;

	public FleetMember(HullVariantSpec variant) {
		this.id = "member_" + (nextId++);
		this.variant = variant;
	}

	public String getId() {
		return id;
	}

	public HullVariantSpec getVariant() {
		return variant;
	}

	public ShipHullSpec getHullSpec() {
		return variant.getHullSpec();
	}

	public float getCR() {
		return cr;
	}

	public void setCR(float cr) {
		this.cr = Math.max(0f, Math.min(1f, cr));
	}

	/** The hull's name, as reports name the ship. */
	public String getShortName() {
		return getHullSpec().getHullName();
	}

	public boolean isFighterWing() {
		return getHullSpec().getHullSize() == HullSize.FIGHTER;
	}

	public boolean isMothballed() {
		return mothballed;
	}

	public void setMothballed(boolean mothballed) {
		this.mothballed = mothballed;
	}

	public boolean isSuspendRepairs() {
		return suspendRepairs;
	}

	public void setSuspendRepairs(boolean suspendRepairs) {
		this.suspendRepairs = suspendRepairs;
	}
}
