package com.fs.starfarer.prototype;

/**
 * Math helpers shared by the game's parts.
 */
public class Utils {

	/**
	 * Moves curr toward dest by max(|dest - curr| * rate, minSpeed) per second over amount
	 * seconds, stopping at dest.
	 */
	public static float approach(float curr, float dest, float rate, float minSpeed, float amount) {
		float diff = dest - curr;
		float step = Math.max(Math.abs(diff) * rate, minSpeed) * amount;
		if (step >= Math.abs(diff)) return dest;
		return curr + Math.signum(diff) * step;
	}
}
