package com.fs.starfarer.api.combat;

/**
 * A weapon's extra effect on its beam, named by the weapon file's "beamEffect".
 */
public interface BeamEffectPlugin {
}
