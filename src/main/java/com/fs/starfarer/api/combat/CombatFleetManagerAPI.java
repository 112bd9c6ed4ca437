/*
 * Interface nesting AssignmentInfo, through which the AI reads the target of a ship's current
 * assignment.
 */
package com.fs.starfarer.api.combat;

/**
 * One side of a battle, as the AI asks after its assignments.
 */
public interface CombatFleetManagerAPI {

	/** A ship's assignment: what it is about. */
	public static interface AssignmentInfo {
		AssignmentTargetAPI getTarget();
	}
}
