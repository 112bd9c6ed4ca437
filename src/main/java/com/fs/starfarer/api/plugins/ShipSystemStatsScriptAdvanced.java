/*
 * Adds one check to the stats script: whether the system may be used now, given the system and its
 * ship.
 */
package com.fs.starfarer.api.plugins;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAPI;

/** A stats script that also decides whether its system may be used now. */
public interface ShipSystemStatsScriptAdvanced extends ShipSystemStatsScript {

	boolean isUsable(ShipSystemAPI system, ShipAPI ship);
}
