/*
 * Holds a wing's role flags, its launching carrier and a mutable member list. The AI reads the
 * role through getSpec, checks the carrier, and treats the first member as the leader.
 */
package com.fs.starfarer.combat.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A wing of fighters launched from a carrier, as far as the AI asks after it. The simulation's
 * hulls launch none, so no ship has one yet.
 */
public class FighterWing {

	/** The wing's role, from its spec. */
	public static class WingSpec {
		private boolean alwaysEscort;
		private boolean bomber;
		private boolean support;

		public WingSpec(boolean alwaysEscort, boolean bomber, boolean support) {
			this.alwaysEscort = alwaysEscort;
			this.bomber = bomber;
			this.support = support;
		}

		public boolean isAlwaysEscort() {
			return alwaysEscort;
		}

		public boolean isBomber() {
			return bomber;
		}

		public boolean isSupport() {
			return support;
		}
	}

	private final WingSpec spec;
	private final Ship sourceShip;
	/**
	 * Returned live, so members are added and removed through getMembers, and their order decides
	 * the leader.
	 */
	private final List<Ship> members = new ArrayList<Ship>();

	public FighterWing(WingSpec spec, Ship sourceShip) {
		this.spec = spec;
		this.sourceShip = sourceShip;
	}

	public WingSpec getSpec() {
		return spec;
	}

	public List<Ship> getMembers() {
		return members;
	}

	/** The carrier that launched the wing. */
	public Ship getSourceShip() {
		return sourceShip;
	}

	public boolean isCarrierAlive() {
		// A null carrier counts as dead.
		return sourceShip != null && sourceShip.isAlive();
	}

	/** The first member is the wing's leader. */
	public boolean isLeader(Ship ship) {
		// An empty wing has no leader, so every ship gets false.
		return !members.isEmpty() && members.get(0) == ship;
	}
}
