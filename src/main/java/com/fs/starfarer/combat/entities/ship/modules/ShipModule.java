/*
 * Extends the damageable-component contract with one accessor that returns the SlotSpec the module
 * occupies on its parent.
 */
package com.fs.starfarer.combat.entities.ship.modules;

import com.fs.starfarer.combat.entities.ship.ComponentHealthTracker;
import com.fs.starfarer.loading.specs.SlotSpec;

/**
 * A module of a ship built of several (a station's sections), in a slot of its parent. The
 * simulation's hulls have none.
 */
public interface ShipModule extends ComponentHealthTracker.DamageableComponent {

	SlotSpec getSlot();
}
