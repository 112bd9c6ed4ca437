/*
 * Groups the data types used to display ships, such as the per-module icons.
 */
package com.fs.starfarer.ui.ship;

import com.fs.graphics.Sprite;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;

/**
 * How a ship is shown.
 */
public class ShipDisplay {

	/** A module of a ship: the slot it is attached to, its sprite and its variant. */
	public static class ModuleIcon {
		/**
		 * The slot on the parent ship that the module is attached to.
		 */
		public WeaponSlot slot;
		public Sprite sprite;
		public HullVariantSpec variant;
	}
}
