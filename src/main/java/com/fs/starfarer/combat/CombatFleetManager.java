/*
 * Manages one side's part in the battle: its reserve fleet members, the ships it has deployed, and
 * two task managers, one for its own ships and one for its allies' ships. deploy moves a member
 * out of reserves into a new Ship, records the ship in both the deployed list and the member map,
 * adds it to the shared CombatEngine, and gives it a BasicShipAI. CombatEngine removes dead ships
 * from the deployed list but not from the map. For that reason every lookup goes through the
 * deployed list, and a removed ship yields null or is left out.
 */
package com.fs.starfarer.combat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.CombatFleetManagerAPI;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.ai.BasicShipAI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.combat.tasks.CombatTaskManager;
import com.fs.starfarer.prototype.Utils;

/**
 * One side of a battle: its fleet members, the ships it has deployed from them, and the orders
 * it gives them (one task manager for its own ships, one for its allies').
 */
public class CombatFleetManager implements CombatFleetManagerAPI {

	/** A deployed ship with the fleet member it came from. */
	public static class DeployedMember implements CombatTask.AssignmentTarget {
		private final FleetMember member;
		private final Ship ship;

		public DeployedMember(FleetMember member, Ship ship) {
			this.member = member;
			this.ship = ship;
		}

		public FleetMember getMember() {
			return member;
		}

		public Ship getShip() {
			return ship;
		}

		/** The ship; the same as getShip, as every deployed member here is a ship. */
		public Ship getShipIfShip() {
			return ship;
		}

		public DeployedMember getAsDFM() {
			return this;
		}

		public Vector2f getLocation() {
			return ship.getLocation();
		}

		public int getOwner() {
			return ship.getOwner();
		}
	}

	/**
	 * The side id, also given to every ship this manager deploys.
	 */
	private final int owner;
	private final List<FleetMember> reserves = new ArrayList<FleetMember>();
	private final List<Ship> deployed = new ArrayList<Ship>();
	/**
	 * Entries are never removed here; a dead ship's entry stays, but lookups check deployed first.
	 */
	private final Map<Ship, DeployedMember> members = new HashMap<Ship, DeployedMember>();
	private final CombatTaskManager taskManager = new CombatTaskManager();
	private final CombatTaskManager allyTaskManager = new CombatTaskManager();

	public CombatFleetManager(int owner) {
		this.owner = owner;
	}

	public int getOwner() {
		return owner;
	}

	public void addToReserves(FleetMember member) {
		reserves.add(member);
	}

	public List<FleetMember> getReserves() {
		return reserves;
	}

	/** Puts the member's ship in the battle at a location, facing the given way, with its AI. */
	public Ship deploy(FleetMember member, Vector2f location, float facing) {
		// Does nothing if the member is not in reserves; the deploy still goes ahead.
		reserves.remove(member);
		Ship ship = new Ship(member, owner);
		ship.getLocation().set(location);
		ship.setFacing(facing);
		deployed.add(ship);
		members.put(ship, new DeployedMember(member, ship));
		// CombatEngine.getInstance() must already be set, or this call fails.
		CombatEngine.getInstance().addObject(ship);
		ship.setShipAI(new BasicShipAI(ship));
		return ship;
	}

	/** The deployed ships still in the battle. */
	public List<Ship> getDeployed() {
		return deployed;
	}

	/** The deployed ships still in the battle, with their fleet members. */
	public List<DeployedMember> getDeployedMembers() {
		List<DeployedMember> result = new ArrayList<DeployedMember>();
		// Follows the deployed order, which is the order of deployment.
		for (Ship ship : deployed) result.add(members.get(ship));
		return result;
	}

	/** The ship's deployed member while it is in the battle, else null. */
	public DeployedMember getDeployedFleetMember(Ship ship) {
		return deployed.contains(ship) ? members.get(ship) : null;
	}

	/** The orders of this side's own ships, or of its allies' ships. */
	public CombatTaskManager getTaskManager(boolean ally) {
		return ally ? allyTaskManager : taskManager;
	}

	/** The deployed member nearest to the location (of the allies' ships, or of the side's own). */
	public DeployedMember findClosestToLocation(Vector2f location, boolean ally) {
		DeployedMember best = null;
		float bestDist = Float.MAX_VALUE;
		for (DeployedMember member : getDeployedMembers()) {
			// With ally true, only allied ships are searched; with false, only the side's own
			// ships are searched.
			if (member.getShip().isAlly() != ally) continue;
			float dist = Utils.getDistance(member.getLocation(), location);
			// The strict comparison keeps the earlier ship on a tie; the result is null if no ship
			// matches.
			if (dist < bestDist) {
				best = member;
				bestDist = dist;
			}
		}
		return best;
	}
}
