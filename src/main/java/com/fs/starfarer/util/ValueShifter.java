/*
 * Holds a base value and a current value that starts equal to it; advance ignores its amount and
 * resets the current value to the base, so getCurr always returns the base.
 */
package com.fs.starfarer.util;

/**
 * A value with a base; nothing shifts it yet, so the current value is the base.
 */
public class ValueShifter {

	private float base;
	private float curr;

	public ValueShifter(float base) {
		this.base = base;
		this.curr = base;
	}

	public void advance(float amount) {
		curr = base;
	}

	public float getCurr() {
		return curr;
	}
}
