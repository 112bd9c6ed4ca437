/*
 * Pulls per-slot barrel data out of a weapon spec. Each helper asks the slot whether it is a
 * hardpoint and reads the matching hardpoint or turret list or sprite name. WeaponEntity uses the
 * barrel count, positions and angle offsets to cycle its shots across barrels, and barrel 0's
 * position to start its beam.
 */
package com.fs.starfarer.combat.entities.ship;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.Sprite;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.SlotSpec;

/**
 * Helpers for weapons in their slots.
 */
public class ShipWeaponUtils {

	/**
	 * A weapon's barrels as its spec lays them out for the mount: a turret uses the turret
	 * offsets and sprite, a hardpoint the hardpoint ones. Offsets are x ahead of the weapon's
	 * centre, y to its left.
	 */
	public static class BarrelLayout {

		public static List<Vector2f> getFireOffsets(SlotSpec slot, BaseWeaponSpec spec) {
			return slot.isHardpoint() ? spec.getHardpointFireOffsets() : spec.getTurretFireOffsets();
		}

		public static List<Float> getAngleOffsets(SlotSpec slot, BaseWeaponSpec spec) {
			return slot.isHardpoint() ? spec.getHardpointAngleOffsets() : spec.getTurretAngleOffsets();
		}

		/** The number of barrels: one per fire offset, at least one. */
		public static int getBarrelCount(SlotSpec slot, BaseWeaponSpec spec) {
			// Floored at one, so a spec with no fire offsets still fires from the centre, and
			// WeaponEntity's modulo by the barrel count never divides by zero.
			return Math.max(1, getFireOffsets(slot, spec).size());
		}

		/** A new sprite of the weapon for the mount. */
		public static Sprite getSprite(SlotSpec slot, BaseWeaponSpec spec) {
			return new Sprite(slot.isHardpoint() ? spec.getHardpointSpriteName() : spec.getTurretSpriteName());
		}

		/** Where barrel i fires from, relative to the weapon's centre; (0, 0) without offsets. */
		public static Vector2f getWeaponPosition(SlotSpec slot, BaseWeaponSpec spec, int i) {
			List<Vector2f> offsets = getFireOffsets(slot, spec);
			if (offsets.isEmpty()) return new Vector2f();
			// Indices wrap: with 2 offsets, barrel 3 reads offset 1. The copy keeps callers from
			// changing the spec's list.
			return new Vector2f(offsets.get(i % offsets.size()));
		}

		/** The angle barrel i fires at, relative to the weapon's facing. */
		public static float getAngleOffset(SlotSpec slot, BaseWeaponSpec spec, int i) {
			List<Float> angles = getAngleOffsets(slot, spec);
			// Angles wrap by their own list length, which may differ from the offsets' length:
			// with 3 offsets and 1 angle, every barrel gets that one angle.
			if (angles.isEmpty()) return 0f;
			return angles.get(i % angles.size());
		}
	}
}
