/*
 * Maps each deployed member to its current orders, and reads a missing entry as FleetOrders.NONE.
 */
package com.fs.starfarer.combat.tasks;

import java.util.HashMap;
import java.util.Map;

import com.fs.starfarer.combat.CombatFleetManager.DeployedMember;
import com.fs.starfarer.combat.entities.Ship;

/**
 * The orders a side (or its allies) has given its deployed ships. A ship without orders has
 * FleetOrders.NONE.
 */
public class CombatTaskManager {

	private final Map<DeployedMember, FleetOrders> orders = new HashMap<DeployedMember, FleetOrders>();

	public void setOrders(DeployedMember member, FleetOrders memberOrders) {
		// Passing null orders deletes the entry, which then reads back as NONE.
		if (memberOrders == null) orders.remove(member);
		else orders.put(member, memberOrders);
	}

	/** The member's orders; FleetOrders.NONE for none, or for a null member. */
	public FleetOrders getOrdersForFleetMember(DeployedMember member) {
		FleetOrders result = member == null ? null : orders.get(member);
		return result == null ? FleetOrders.NONE : result;
	}

	/** The task the ship was given, or null. */
	public CombatTask getAssignmentFor(Ship ship) {
		for (Map.Entry<DeployedMember, FleetOrders> entry : orders.entrySet()) {
			// A linear scan by ship identity; orders without a task, such as a retreat, give null
			// here, and if two members share one ship the hash order decides.
			if (entry.getKey().getShip() == ship) return entry.getValue().getCurrentTask();
		}
		return null;
	}
}
