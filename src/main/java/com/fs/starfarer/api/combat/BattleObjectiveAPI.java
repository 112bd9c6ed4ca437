/*
 * Interface for an objective as an assignment target that also carries its display name, sprite
 * name and scale, and capture progress.
 */
package com.fs.starfarer.api.combat;

/**
 * A battle objective on the combat field: ships that stay near it take it for their side.
 */
public interface BattleObjectiveAPI extends AssignmentTargetAPI {
	String getDisplayName();
	String getSpriteName();
	float getSpriteScale();
	/** How far a side has come in taking it, 0 to 1. */
	float getCaptureProgress();
}
