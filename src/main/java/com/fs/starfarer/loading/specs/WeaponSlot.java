/*
 * Adds no state or behaviour. The constructor only forwards every slot value through
 * WeaponSlotSpec to SlotSpec, and SlotSpec.fromJSON creates each loaded slot as this type.
 */
package com.fs.starfarer.loading.specs;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;

/**
 * The name the campaign's member view gives SlotSpec: every slot is made as one, so all three
 * names see the same slot.
 */
public class WeaponSlot extends WeaponSlotSpec {

	public WeaponSlot(String id, SlotType slotType, WeaponSize slotSize, Vector2f location, float angle, float arc) {
		super(id, slotType, slotSize, location, angle, arc);
	}
}
