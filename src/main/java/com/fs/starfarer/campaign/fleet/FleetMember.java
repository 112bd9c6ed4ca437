/*
 * Wraps a hull variant with the state the campaign keeps for each ship: combat readiness, mothball
 * and repair flags, its fleet link and a status with one part. Each construction takes the next
 * number from a static counter for its id. Fleet point cost, deploy cost and scuttling yields all
 * follow from the hull size. RepairTracker is an inner class that reads and writes the same cr
 * field, so the member and its tracker always report the same CR. Several API queries return fixed
 * values.
 */
package com.fs.starfarer.campaign.fleet;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.RepairTrackerAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.ShipHullSpec;

/**
 * A ship of a fleet, outside combat: its variant and its combat readiness (0 to 1). Its fleet
 * points and the CR a deployment costs go by its hull size.
 */
public class FleetMember implements FleetMemberAPI {

	/**
	 * The member's CR, and whether it was mothballed in a hurry (then it cannot deploy); the days
	 * its CR needs to recover, and what scuttling it yields.
	 */
	public class RepairTracker implements RepairTrackerAPI {
		/**
		 * Changed only through setCrashMothballed. isMothballed reports true while either this
		 * flag or the plain mothball flag is set.
		 */
		private boolean crashMothballed = false;

		public float getCR() {
			return cr;
		}

		public void setCR(float cr) {
			FleetMember.this.setCR(cr);
		}

		public boolean isCrashMothballed() {
			return crashMothballed;
		}

		public void setCrashMothballed(boolean crashMothballed) {
			this.crashMothballed = crashMothballed;
		}

		/** Days until the CR is back at its maximum, at RECOVERY_PER_DAY. */
		public float getRemainingRepairAndRecoveryTimeIgnoringLR() {
			// CR 0.5 gives (0.7 - 0.5) / 0.05 = 4 days, and CR at or above MAX_CR gives 0.
			return Math.max(0f, MAX_CR - cr) / RECOVERY_PER_DAY;
		}

		/** Twice the fleet points. */
		public float getSuppliesFromScuttling() {
			// A cruiser, at 15 points, yields 30 supplies, 15 fuel and 7.5 heavy machinery.
			return getFleetPointCost() * 2f;
		}

		/** The fleet points. */
		public float getFuelFromScuttling() {
			return getFleetPointCost();
		}

		/** Half the fleet points. */
		public float getHeavyMachineryFromScuttling() {
			return getFleetPointCost() / 2f;
		}
	}

	/** The CR a member recovers to, and how much of it comes back in a day. */
	public static final float MAX_CR = 0.7f;
	public static final float RECOVERY_PER_DAY = 0.05f;

	/**
	 * Starts at 0 and goes up by one for each member created, giving ids member_0, member_1 and so
	 * on.
	 */
	private static int nextId = 0;

	private final String id;
	private final HullVariantSpec variant;
	/**
	 * New members start at MAX_CR.
	 */
	private float cr = 0.7f;
	private final RepairTracker repairTracker = new RepairTracker();
	private boolean mothballed = false;
	private boolean suspendRepairs = false;
	private boolean logisticalPriority = false;
	private FleetData fleetData = null;
	private final FleetMemberStatus status = new FleetMemberStatus(1);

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

	public String getHullId() {
		return getHullSpec().getHullId();
	}

	/** The fleet data the member is in, or null once it has left. */
	public FleetData getFleetData() {
		return fleetData;
	}

	public void setFleetData(FleetData fleetData) {
		this.fleetData = fleetData;
	}

	/** The state of its hull (index 0); it has no modules. */
	public FleetMemberStatus getStatus() {
		return status;
	}

	/** No hull is a fighter wing yet: null. */
	public FighterWingSpec getWingSpec() {
		return null;
	}

	/** The sprite drawn instead of the hull's; none is. */
	public String getSpriteOverride() {
		return null;
	}

	public Vector2f getOverrideSpriteSize() {
		return null;
	}

	public float getCR() {
		return cr;
	}

	public void setCR(float cr) {
		// Clamped to the range 0 to 1, so CR may be set above MAX_CR, which caps only recovery.
		this.cr = Math.max(0f, Math.min(1f, cr));
	}

	public RepairTracker getRepairTracker() {
		return repairTracker;
	}

	/** Ships have no modified stats outside combat yet. */
	public MutableShipStatsAPI getStats() {
		return null;
	}

	public boolean isCivilian() {
		return false;
	}

	public boolean isStation() {
		return false;
	}

	public boolean isCarrier() {
		return false;
	}

	/** Whether the member serves in the player's fleet for an ally; none do yet. */
	public boolean isAlly() {
		return false;
	}

	public boolean canBeDeployedForCombat() {
		return !isMothballed();
	}

	/** 5 for a frigate, 10 for a destroyer, 15 for a cruiser, 25 for a capital ship. */
	public int getFleetPointCost() {
		switch (getHullSpec().getHullSize()) {
		case FRIGATE: return 5;
		case DESTROYER: return 10;
		case CRUISER: return 15;
		case CAPITAL_SHIP: return 25;
		// Fighters and any other size cost 1 point.
		default: return 1;
		}
	}

	/** 0.1 for a frigate up to 0.2 for a capital ship. */
	public float getDeployCost() {
		switch (getHullSpec().getHullSize()) {
		case DESTROYER: return 0.12f;
		case CRUISER: return 0.15f;
		case CAPITAL_SHIP: return 0.2f;
		// Frigates, fighters and any other size cost 0.1 CR.
		default: return 0.1f;
		}
	}

	public float getMemberStrength() {
		return Misc.getMemberStrength(this, true, true, true);
	}

	/** The hull's name, as reports name the ship. */
	public String getShortName() {
		return getHullSpec().getHullName();
	}

	public boolean isFighterWing() {
		return getHullSpec().getHullSize() == HullSize.FIGHTER;
	}

	public boolean isMothballed() {
		// Clearing the plain flag leaves a crash mothball in place, and the tracker's flag must
		// also be cleared before the member can deploy again.
		return mothballed || repairTracker.isCrashMothballed();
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

	/** Whether its repairs and recovery are supplied first. */
	public boolean isLogisticalPriority() {
		return logisticalPriority;
	}

	public void setLogisticalPriority(boolean logisticalPriority) {
		this.logisticalPriority = logisticalPriority;
	}
}
