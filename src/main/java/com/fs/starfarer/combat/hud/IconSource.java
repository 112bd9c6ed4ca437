/*
 * Keeps a map from entity to EntityIcon in insertion order, refreshed by update against the
 * CombatEngine's ship list and its BattleObjective objects. update needs a live engine instance.
 * Icons persist across updates, so their faders and highlight flags carry over from frame to
 * frame.
 */
package com.fs.starfarer.combat.hud;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.entities.Ship;

/**
 * The tactical map's icons, one per ship still in the battle and per objective, by entity. update
 * adds icons for new entities and drops those of ships that are gone.
 */
public class IconSource {

	private final Map<Object, EntityIcon> icons = new LinkedHashMap<Object, EntityIcon>();

	public void update() {
		CombatEngine engine = CombatEngine.getInstance();
		// Removes through the iterator so the map can shrink while it is being walked.
		for (Iterator<Object> i = icons.keySet().iterator(); i.hasNext();) {
			Object entity = i.next();
			// Only ship icons are dropped; objective icons stay.
			if (entity instanceof Ship && !engine.getShips().contains(entity)) i.remove();
		}
		for (Ship ship : engine.getShips()) {
			if (!icons.containsKey(ship)) icons.put(ship, new EntityIcon(ship));
		}
		for (BattleObjective objective : engine.getObjects(BattleObjective.class)) {
			if (!icons.containsKey(objective)) icons.put(objective, new EntityIcon(objective));
		}
	}

	public Map<Object, EntityIcon> getIcons() {
		return icons;
	}

	public EntityIcon getIconFor(Object entity) {
		return icons.get(entity);
	}

	/** The deployed member of a ship's icon (by the ship's original side), else null. */
	public static CombatFleetManager.DeployedMember getFleetMemberForIcon(EntityIcon icon) {
		if (!(icon.getEntity() instanceof Ship)) return null;
		Ship ship = (Ship) icon.getEntity();
		// Looks the ship up under its original owner's fleet manager, even if its current owner
		// differs.
		return CombatEngine.getInstance().getFleetManager(ship.getOriginalOwner()).getDeployedFleetMember(ship);
	}
}
