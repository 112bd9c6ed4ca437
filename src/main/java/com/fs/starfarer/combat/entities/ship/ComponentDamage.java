/*
 * Spreads one hit to every weapon and engine of a ship within RADIUS of the point. Each one takes
 * damage that falls off linearly with its distance. The method returns what each component took,
 * so the caller can react per component.
 */
package com.fs.starfarer.combat.entities.ship;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;
import com.fs.starfarer.prototype.Utils;

/**
 * Passes a hit's damage on to the weapons and engines near it: full damage at the point, less
 * with distance, none past RADIUS.
 */
public class ComponentDamage {

	public static final float RADIUS = 40f;

	/** One component a hit reached, and the damage it took. */
	public static class DamagedComponent {
		private final ComponentHealthTracker.DamageableComponent component;
		private final float damage;

		public DamagedComponent(ComponentHealthTracker.DamageableComponent component, float damage) {
			this.component = component;
			this.damage = damage;
		}

		public ComponentHealthTracker.DamageableComponent getComponent() {
			return component;
		}

		public float getDamage() {
			return damage;
		}
	}

	public static List<DamagedComponent> applyDamage(Ship ship, Vector2f point, float damage, Object source) {
		List<DamagedComponent> result = new ArrayList<DamagedComponent>();
		// When there is no damage, no component is hit and the empty list is returned.
		if (damage <= 0) return result;
		for (WeaponEntity weapon : ship.getWeapons()) {
			hit(weapon, weapon.getLocation(), point, damage, source, result);
		}
		for (ShipEngineController.ShipEngine engine : ship.getEngineController().getEngines()) {
			hit(engine, engine.getLocation(), point, damage, source, result);
		}
		return result;
	}

	private static void hit(ComponentHealthTracker.DamageableComponent component, Vector2f location, Vector2f point,
			float damage, Object source, List<DamagedComponent> result) {
		// Disabled or undamageable components are skipped, so they take no further damage and are
		// not listed.
		if (!component.isDamageable() || component.isDisabled()) return;
		float dist = Utils.getDistance(location, point);
		if (dist >= RADIUS) return;
		// For example, 100 damage at 10 units gives 100 * (1 - 10/40) = 75; at 30 units it gives
		// 25.
		float dealt = damage * (1f - dist / RADIUS);
		component.applyDamage(dealt, source);
		result.add(new DamagedComponent(component, dealt));
	}
}
