/*
 * Per-encounter queries: the battle, whether fighting has started, and whether a fleet can pursue
 * or harry another.
 */
package com.fs.starfarer.api.campaign;

/**
 * An encounter between fleets: its battle, and whether one side can pursue or harry the other.
 */
public interface FleetEncounterContextPlugin {

	/**
	 * Pursuit and disengage-harry each get their own enum, whose only failing value is a lack of
	 * ready ships.
	 */
	public static enum PursueAvailability {
		AVAILABLE,
		NO_READY_SHIPS
	}

	public static enum DisengageHarryAvailability {
		AVAILABLE,
		NO_READY_SHIPS
	}

	BattleAPI getBattle();
	boolean isEngagedInHostilities();
	PursueAvailability getPursuitAvailability(CampaignFleetAPI fleet, CampaignFleetAPI other);
	DisengageHarryAvailability getDisengageHarryAvailability(CampaignFleetAPI fleet, CampaignFleetAPI other);
}
