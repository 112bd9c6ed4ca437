/*
 * Interface the campaign code uses to ask whether a fleet ability is currently running.
 */
package com.fs.starfarer.api.characters;

/** An ability a fleet can use, such as an emergency burn. */
public interface AbilityPlugin {
	boolean isActiveOrInProgress();
}
