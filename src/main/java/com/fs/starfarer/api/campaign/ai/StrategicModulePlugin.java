/*
 * Advanced in days, it answers whether the fleet may engage or evade another entity and keeps
 * timed no-attack entries.
 */
package com.fs.starfarer.api.campaign.ai;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.util.TimeoutTracker;

/** Carries out the current assignment and says which fleets may be engaged or evaded. */
public interface StrategicModulePlugin {
	void advance(float days);
	/** Entities the fleet leaves alone until their time runs out. */
	TimeoutTracker<SectorEntityToken> getDoNotAttack();
	boolean isAllowedToEngage(SectorEntityToken other);
	boolean isAllowedToEvade(SectorEntityToken other);
}
