/*
 * Holds a commander's personality as an id wrapped in a Personality. setPersonality replaces that
 * object instead of changing it, so a Personality fetched earlier keeps the old id.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.characters.PersonalityAPI;

/** A fleet's commander, of a personality such as "steady" or "aggressive". */
public class Person implements PersonAPI {

	public static class Personality implements PersonalityAPI {
		private final String id;

		public Personality(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	private Personality personality;

	public Person(String personality) {
		this.personality = new Personality(personality);
	}

	public Personality getPersonality() {
		return personality;
	}

	public void setPersonality(String personality) {
		this.personality = new Personality(personality);
	}
}
