/*
 * A custom entity type's id, with the name and radius that new entities of it get by default.
 */
package com.fs.starfarer.api.campaign;

public interface CustomEntitySpecAPI {
	String getId();
	String getDefaultName();
	float getDefaultRadius();
}
