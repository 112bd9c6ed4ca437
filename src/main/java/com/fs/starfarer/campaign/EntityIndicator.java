/*
 * Holds the two colours and the segment count that a selection marker draws with; they start as
 * white and zero, and setColors replaces all three together.
 */
package com.fs.starfarer.campaign;

import java.awt.Color;

/**
 * The selection marker around an entity that can be interacted with: its colours by faction.
 */
public class EntityIndicator {

	private Color primary = Color.white;
	private Color secondary = Color.white;
	private int segments = 0;

	public void setColors(Color primary, Color secondary, int segments) {
		this.primary = primary;
		this.secondary = secondary;
		this.segments = segments;
	}

	public Color getPrimary() {
		return primary;
	}

	public Color getSecondary() {
		return secondary;
	}

	public int getSegments() {
		return segments;
	}
}
