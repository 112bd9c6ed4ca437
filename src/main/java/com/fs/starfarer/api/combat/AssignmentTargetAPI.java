/*
 * Interface that gives an assignment target's position on the field and the side that owns it.
 */
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

/**
 * What a combat task is about: a deployed ship, or a point on the field.
 */
public interface AssignmentTargetAPI {
	Vector2f getLocation();
	int getOwner();
}
