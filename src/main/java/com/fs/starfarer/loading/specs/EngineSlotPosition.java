/*
 * Pairs a slot position's id with its location; the location is held as given, not copied.
 */
package com.fs.starfarer.loading.specs;

import org.lwjgl.util.vector.Vector2f;

public class EngineSlotPosition {

	private String id;
	private Vector2f location;

	public EngineSlotPosition(String id, Vector2f location) {
		this.id = id;
		this.location = location;
	}
}
