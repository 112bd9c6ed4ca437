/*
 * Interface that exposes a person's personality, the only trait asked of it here.
 */
package com.fs.starfarer.api.characters;

/** A person, such as a fleet's commander. */
public interface PersonAPI {
	PersonalityAPI getPersonality();
}
