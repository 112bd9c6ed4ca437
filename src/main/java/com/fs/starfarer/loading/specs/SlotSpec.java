/*
 * Holds one weapon slot's fixed placement, facing, arc, mount and size, and builds it from a JSON
 * slot entry. fromJSON always constructs a WeaponSlot, so every loaded slot is also a
 * WeaponSlotSpec and a SlotSpec. All fields are final. The two position methods turn the stored
 * location into hull-relative offsets without changing it.
 */
package com.fs.starfarer.loading.specs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.prototype.Utils;

/**
 * A weapon slot on a hull, from the "weaponSlots" of its .ship file: where it sits (x ahead of
 * the hull's centre, y to its left), the way it faces relative to the hull, the arc a weapon in
 * it may turn through, and its mount and size. Also known as WeaponSlotSpec and WeaponSlot: one
 * class.
 */
public class SlotSpec {

	public static enum SlotType {
		TURRET,
		HARDPOINT,
		DECORATIVE,
	}

	private final String id;
	private final SlotType slotType;
	private final WeaponSize slotSize;
	private final Vector2f location;
	private final float angle;
	private final float arc;

	public SlotSpec(String id, SlotType slotType, WeaponSize slotSize, Vector2f location, float angle, float arc) {
		this.id = id;
		this.slotType = slotType;
		this.slotSize = slotSize;
		this.location = location;
		this.angle = angle;
		this.arc = arc;
	}

	/**
	 * Type and size must spell an enum constant exactly, or valueOf throws. Location needs two
	 * numbers. A missing angle or arc reads as 0.
	 */
	public static SlotSpec fromJSON(JSONObject json) {
		JSONArray loc = json.getJSONArray("location");
		return new WeaponSlot(json.getString("id"), SlotType.valueOf(json.getString("type")),
				WeaponSize.valueOf(json.getString("size")),
				new Vector2f((float) loc.getDouble(0), (float) loc.getDouble(1)),
				(float) json.optDouble("angle", 0), (float) json.optDouble("arc", 0));
	}

	public String getId() {
		return id;
	}

	public SlotType getSlotType() {
		return slotType;
	}

	public boolean isTurret() {
		return slotType == SlotType.TURRET;
	}

	/** No mount hides its weapon yet. */
	public boolean isHidden() {
		return false;
	}

	/** Where the slot is from the hull's centre, turned to the hull's facing. */
	public Vector2f computeRelativePosition(float facing) {
		// Copied first because Utils.rotate changes its argument in place; without the copy, each
		// call would turn the stored location. Location (10, 0) at facing 90 gives about (0, 10).
		return Utils.rotate(new Vector2f(location), facing);
	}

	/** The same, from the anchor a module hull is attached by. */
	public Vector2f computeRelativePosition(float facing, Vector2f anchor) {
		// Vector2f.sub with a null destination makes a new vector, so neither location nor anchor
		// is changed by the rotation.
		return Utils.rotate(Vector2f.sub(location, anchor, null), facing);
	}

	public boolean isHardpoint() {
		return slotType == SlotType.HARDPOINT;
	}

	public boolean isDecorative() {
		return slotType == SlotType.DECORATIVE;
	}

	public WeaponSize getSlotSize() {
		return slotSize;
	}

	/**
	 * Returns the stored vector itself, so writing to it moves the slot for every holder of this
	 * spec.
	 */
	public Vector2f getLocation() {
		return location;
	}

	public float getAngle() {
		return angle;
	}

	public float getArc() {
		return arc;
	}
}
