package com.fs.starfarer.api.combat;

/** A ship's modifiable stats; the projectile speed asks for them (none yet). */
public interface MutableShipStatsAPI {
}
