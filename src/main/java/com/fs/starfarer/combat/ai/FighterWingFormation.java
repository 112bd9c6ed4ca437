/*
 * Places each craft of a fighter wing. An offset is built in the lead's frame, with x along the
 * facing and y across it, then turned by the facing and added to the lead's location.
 */
package com.fs.starfarer.combat.ai;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.prototype.Utils;

/**
 * Where each craft of a fighter wing flies relative to its lead.
 */
public class FighterWingFormation {

	public static enum Type {
		/** Craft pair off behind the lead, one row per pair. */
		V,
		/** Craft line up behind the lead. */
		COLUMN,
	}

	private final Type type;

	public FighterWingFormation(Type type) {
		this.type = type;
	}

	/**
	 * The place of craft index (0 is the lead, at leadLoc), spacingX apart across the facing and
	 * spacingY apart along it.
	 */
	public Vector2f getFormationOffset(Vector2f leadLoc, float facing, float spacingX, float spacingY, int index) {
		Vector2f local;
		if (type == Type.COLUMN) {
			local = new Vector2f(-index * spacingY, 0f);
		} else {
			// Index 3 with spacingX 50 and spacingY 80 lands on row 2 and, being odd, on the +y
			// side, giving local (-160, 100); index 0 stays at (0, 0).
			int row = (index + 1) / 2;
			float side = index % 2 == 1 ? 1f : -1f;
			local = new Vector2f(-row * spacingY, index == 0 ? 0f : side * row * spacingX);
		}
		Utils.rotate(local, facing);
		return Vector2f.add(leadLoc, local, local);
	}
}
