package com.fs.starfarer.api.combat;

import com.fs.starfarer.combat.entities.ship.MutableStat;

/** A ship's modifiable stats, as plugins see them. */
public interface MutableShipStatsAPI {
	/** How fast time runs for the ship: 1 as for everything else. */
	MutableStat getTimeMult();
}
