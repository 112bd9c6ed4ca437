/*
 * Answers visibility for one side by scanning the engine's ships, true as soon as any ship of that
 * side is strictly closer than SIGHT_RANGE; it needs a CombatEngine instance to be set.
 */
package com.fs.starfarer.combat;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

/** What one side sees: the field within SIGHT_RANGE of its ships. */
public class FogOfWar {

	public static final float SIGHT_RANGE = 3000f;

	private final int owner;

	public FogOfWar(int owner) {
		this.owner = owner;
	}

	public boolean isVisible(Vector2f location) {
		for (Ship ship : CombatEngine.getInstance().getShips()) {
			if (ship.getOwner() == owner && Utils.getDistance(ship.getLocation(), location) < SIGHT_RANGE) return true;
		}
		return false;
	}
}
