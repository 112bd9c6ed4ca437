/*
 * Interface that gives a personality's id string, one of the names listed below.
 */
package com.fs.starfarer.api.characters;

/** How a commander fights: "timid", "cautious", "steady", "aggressive" or "reckless". */
public interface PersonalityAPI {
	String getId();
}
