/*
 * A location named "Hyperspace" that always reports hyperspace mode.
 */
package com.fs.starfarer.campaign;

/**
 * The space between star systems, where each system is a point.
 */
public class Hyperspace extends BaseLocation {

	public Hyperspace() {
		super("Hyperspace");
	}

	@Override
	public boolean isHyperspaceMode() {
		return true;
	}
}
