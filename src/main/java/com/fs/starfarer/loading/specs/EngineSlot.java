/*
 * Places an engine relative to its ship and turns that into world terms. computePosition offsets
 * the ship's location by the slot's location rotated through the facing, and computeMidArcAngle
 * adds the slot's angle to the facing. The blend mode is fixed at construction from the contrail's
 * blend key.
 */
package com.fs.starfarer.loading.specs;

import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.prototype.Utils;

/**
 * An engine flame's slot, as the contrails name it: EngineSlot2 is the same slot under the
 * loader's name, so the two are one class. A hull's slot sits at a place on the hull (x ahead of
 * its centre, y to its left), points at an angle from the ship's facing, and has the contrail
 * style of its hull's style, or none.
 */
public class EngineSlot {

	/** How an engine's flame and contrail blend: GLOW adds light, the others cover. */
	public static enum BlendMode {
		GLOW,
		NORMAL,
	}

	private Vector2f location = new Vector2f();
	/**
	 * Because computeMidArcAngle adds this to the facing, the default of 180 points opposite the
	 * facing.
	 */
	private float angle = 180f;
	private BlendMode blendMode = BlendMode.GLOW;
	private JSONObject contrail;

	public EngineSlot() {
	}

	/** contrail: width, endWidth, duration, speedMult, angVelMult, fadeIn and color; or null. */
	public EngineSlot(Vector2f location, float angle, JSONObject contrail) {
		// Kept as given, not copied, so a caller that later changes this vector moves the slot.
		this.location = location;
		this.angle = angle;
		this.contrail = contrail;
		// Without a contrail, or with one that has no blend key, the mode stays GLOW. A blend
		// value that names no constant makes valueOf throw IllegalArgumentException.
		if (contrail != null) blendMode = BlendMode.valueOf(contrail.optString("blend", "GLOW"));
	}

	public BlendMode getBlendMode() {
		return blendMode;
	}

	/** Whether the ship's system, not the helm, lights this slot: none here. */
	public boolean isSystemActivated() {
		return false;
	}

	public JSONObject getContrail() {
		return contrail;
	}

	/** Where the slot is in the world for a ship at the location and facing. */
	public Vector2f computePosition(Vector2f shipLocation, float facing) {
		// The location is copied before rotating so the slot's stored offset stays unchanged.
		// Passing null as the destination makes add return a new vector.
		return Vector2f.add(shipLocation, Utils.rotate(new Vector2f(location), facing), null);
	}

	/** The way the slot's flame points in the world. */
	public float computeMidArcAngle(float facing) {
		// The sum is not wrapped: facing 350 plus angle 180 gives 530, not 170.
		return facing + angle;
	}
}
