/*
 * Places a weapon's sprite pivot and its loaded missiles on a slot. Each helper picks the
 * hardpoint or turret lists of the weapon spec by the slot's kind. The missile count, offset and
 * angle read parallel lists, so index i names the same barrel in each.
 */
package com.fs.starfarer.combat.entities.ship;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.Sprite;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.SlotSpec;

/**
 * How a ship's parts are drawn.
 */
public class ShipGraphics {

	/** Where a weapon's sprites and loaded missiles sit on its slot. */
	public static class WeaponSprites {

		/** A turret turns about its middle; a hardpoint sits a quarter up from its base. */
		public static void applySlotCenter(Sprite sprite, SlotSpec slot) {
			// Example: a 20x40 hardpoint sprite gets centre (10, 10); the same sprite as a turret
			// gets (10, 20).
			sprite.setCenter(sprite.getWidth() / 2f, slot.isHardpoint() ? sprite.getHeight() / 4f : sprite.getHeight() / 2f);
		}

		/** One loaded missile per barrel of the mount. */
		public static int getLoadedMissileCount(SlotSpec slot, BaseWeaponSpec weapon) {
			// Zero when the spec lists no fire offsets for this mount.
			return getFireOffsets(slot, weapon).size();
		}

		/** The barrel's angle off the slot's facing, 0 when the weapon gives none. */
		public static float getLoadedMissileAngle(SlotSpec slot, BaseWeaponSpec weapon, int index) {
			List<Float> angles = slot.isHardpoint() ? weapon.getHardpointAngleOffsets() : weapon.getTurretAngleOffsets();
			// An index past the end of the angle list, or a null entry, gives 0 instead of
			// throwing.
			return index < angles.size() && angles.get(index) != null ? angles.get(index) : 0f;
		}

		/** The barrel's offset from the slot, unturned. */
		public static Vector2f getLoadedMissileOffset(SlotSpec slot, BaseWeaponSpec weapon, int index) {
			// Returns a copy, so callers may change it without touching the spec; index must be
			// below getLoadedMissileCount, or get throws.
			return new Vector2f(getFireOffsets(slot, weapon).get(index));
		}

		private static List<Vector2f> getFireOffsets(SlotSpec slot, BaseWeaponSpec weapon) {
			return slot.isHardpoint() ? weapon.getHardpointFireOffsets() : weapon.getTurretFireOffsets();
		}
	}
}
