/*
 * Holds one fixed value, the colour a planet or star's map icon is drawn with, set at
 * construction.
 */
package com.fs.starfarer.loading.specs;

import java.awt.Color;

/** How a planet or star shows on maps. */
public class PlanetSpec {

	private final Color iconColor;

	public PlanetSpec(Color iconColor) {
		this.iconColor = iconColor;
	}

	/** The colour of its map icon. */
	public Color getIconColor() {
		return iconColor;
	}
}
