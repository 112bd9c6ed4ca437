/*
 * Holds a current colour that each advance resets to the base colour.
 */
package com.fs.starfarer.util;

import java.awt.Color;

/**
 * A colour with a base; nothing shifts it yet, so the current colour is the base.
 */
public class ColorShifter {

	private Color base;
	private Color curr;

	public ColorShifter(Color base) {
		this.base = base;
		// Until the first advance, the current colour is the base given here.
		this.curr = base;
	}

	public void setBase(Color base) {
		this.base = base;
	}

	public void advance(float amount) {
		// A new base set with setBase shows only after the next advance.
		curr = base;
	}

	public Color getCurr() {
		return curr;
	}

	/** Whether the colour differs from its base: never, yet. */
	public boolean isShifted() {
		return false;
	}
}
