/*
 * Holds one immutable task: its type, its target and an optional assigned member, all fixed at
 * construction.
 */
package com.fs.starfarer.combat.tasks;

import com.fs.starfarer.api.combat.AssignmentTargetAPI;
import com.fs.starfarer.api.combat.CombatFleetManagerAPI;
import com.fs.starfarer.combat.CombatFleetManager.DeployedMember;

/**
 * A task a side gives its ships: what kind, about what target (a deployed ship or a point, an
 * objective among them), and the enemy ship it is aimed at when there is one.
 */
public class CombatTask implements CombatFleetManagerAPI.AssignmentInfo {

	/** What a task can be about: a deployed member (getAsDFM gives it) or a point such as an objective. */
	public static interface AssignmentTarget extends AssignmentTargetAPI {
		/** The deployed member it is, or null. */
		DeployedMember getAsDFM();
	}

	/**
	 * TacticalMap builds only CAPTURE, with an objective as target, and LIGHT_ESCORT, with the
	 * escorted member as target; both leave the assigned object null.
	 */
	public static enum CombatTaskType {
		RECON,
		STRIKE_FORCE,
		RALLY_FIGHTERS,
		CARRIER_GROUP,
		CAPTURE,
		CONTROL,
		PATROL,
		ASSAULT,
		DEFEND,
		RALLY_TASK_FORCE,
		CIVILIAN_CRAFT,
		HARASS,
		STRIKE,
		ENGAGE,
		AVOID,
		INTERCEPT,
		LIGHT_ESCORT,
		DESTROYER_ESCORT,
		FULL_ESCORT,
	}

	private final CombatTaskType type;
	private final AssignmentTargetAPI target;
	private final DeployedMember assignedObject;

	/**
	 * Any argument may be null; nothing here checks them.
	 */
	public CombatTask(CombatTaskType type, AssignmentTargetAPI target, DeployedMember assignedObject) {
		this.type = type;
		this.target = target;
		this.assignedObject = assignedObject;
	}

	public CombatTaskType getType() {
		return type;
	}

	public AssignmentTargetAPI getTarget() {
		return target;
	}

	/** The enemy the task is aimed at, or null. */
	public DeployedMember getAssignedObject() {
		return assignedObject;
	}
}
