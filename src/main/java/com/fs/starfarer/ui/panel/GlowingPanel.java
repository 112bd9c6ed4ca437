/*
 * Holds a glow level between 0 and 1 for subclasses to draw. A FleetButton holding it writes its
 * fader brightness here on every advance.
 */
package com.fs.starfarer.ui.panel;

import com.fs.starfarer.ui.ViewContainer;

/** A panel that glows by an amount from 0 to 1, as a button holding it sets while the mouse is over it. */
public class GlowingPanel extends ViewContainer {

	protected float glowAmount = 0f;

	public float getGlowAmount() {
		return glowAmount;
	}

	public void setGlowAmount(float glowAmount) {
		this.glowAmount = glowAmount;
	}
}
