/*
 * A float that starts at 0 and changes only by adding or subtracting amounts; there is no setter.
 */
package com.fs.starfarer.api.util;

/** A number that changes, such as a fleet's credits. */
public class MutableValue {

	private float value = 0f;

	public float get() {
		return value;
	}

	public void add(float amount) {
		value += amount;
	}

	public void subtract(float amount) {
		value -= amount;
	}
}
