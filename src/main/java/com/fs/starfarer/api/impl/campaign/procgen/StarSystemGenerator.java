/*
 * Holds only the StarSystemType enumeration: a single star, or a star within a nebula.
 */
package com.fs.starfarer.api.impl.campaign.procgen;

/** Star system kinds. */
public class StarSystemGenerator {

	public static enum StarSystemType {
		SINGLE,
		/** A star inside a nebula. */
		NEBULA,
	}
}
