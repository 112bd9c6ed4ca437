package com.fs.starfarer.combat;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.entities.Ship;

/**
 * One side of a battle: its fleet members, and the ships it has deployed from them.
 */
public class CombatFleetManager {

	private final int owner;
	private final List<FleetMember> reserves = new ArrayList<FleetMember>();
	private final List<Ship> deployed = new ArrayList<Ship>();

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

	/** Puts the member's ship in the battle at a location, facing the given way. */
	public Ship deploy(FleetMember member, Vector2f location, float facing) {
		reserves.remove(member);
		Ship ship = new Ship(member, owner);
		ship.getLocation().set(location);
		ship.setFacing(facing);
		deployed.add(ship);
		CombatEngine.getInstance().addObject(ship);
		return ship;
	}

	/** The deployed ships still in the battle. */
	public List<Ship> getDeployed() {
		return deployed;
	}
}
