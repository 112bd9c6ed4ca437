/*
 * Interface to read and replace a homing missile's target, so that other code can retarget it.
 */
package com.fs.starfarer.api.combat;

/**
 * A missile's guidance that homes on a target.
 */
public interface GuidedMissileAI {
	/** The target it homes on, or null while it has none. */
	CombatEntityAPI getTarget();
	void setTarget(CombatEntityAPI target);
}
