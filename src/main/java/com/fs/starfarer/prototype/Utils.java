/*
 * Static angle and vector math in degrees, with angles counted counterclockwise from the +x axis.
 * Most direction and difference helpers are thin aliases that route to normalizeDegrees,
 * signedAngleDiff and angleBetween, so changing those three changes them all. The arc helpers
 * build on getAngleDiff and signedAngleDiff. rotate and normalize change their argument in place,
 * while subtract, vectorBetween and perpendicular return new vectors.
 */
package com.fs.starfarer.prototype;

import org.lwjgl.util.vector.Matrix2f;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.fleet.FleetMember;

/**
 * Math helpers shared by the game's parts.
 */
public class Utils {

	public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);
	public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

	/** An angle in radians brought into [0, 2 pi); a full turn stays a full turn. */
	public static float normalizeRadians(float rad) {
		float twoPi = (float) (Math.PI * 2);
		if (rad == twoPi) return rad;
		// Java's % keeps the sign of the dividend, so a negative input stays negative here and is
		// shifted up by one turn below.
		rad = rad % twoPi;
		if (rad < 0) rad += twoPi;
		return rad;
	}

	/** An angle in degrees brought into [0, 360): the same as normalizeDegrees. */
	public static float normalizeAngle(float deg) {
		return normalizeDegrees(deg);
	}

	/** An angle in degrees brought into [0, 360). */
	public static float normalizeDegrees(float deg) {
		// -30 % 360 is -30, which the next line turns into 330; 725 gives 5.
		deg = deg % 360f;
		if (deg < 0) deg += 360f;
		return deg;
	}

	/** The size of the shortest turn from one angle to another, in degrees, in [0, 180]. */
	public static float angleDiff(float from, float to) {
		return Math.abs(signedAngleDiff(from, to));
	}

	/**
	 * The signed shortest turn from one angle to another, in degrees, in [-180, 180): positive
	 * counterclockwise.
	 */
	public static float signedAngleDiff(float from, float to) {
		// Normalizing first puts the raw difference in [0, 360), and the half at 180 or above is
		// shifted down. From 350 to 10 gives 20; from 10 to 190 gives exactly 180, which becomes
		// -180.
		float diff = normalizeDegrees(to - from);
		return diff >= 180f ? diff - 360f : diff;
	}

	/** The direction of the vector, in degrees in [0, 360). */
	public static float angleOf(Vector2f v) {
		return getAngle(v);
	}

	/** The direction from p1 to p2, in degrees. */
	public static float getAngle(Vector2f p1, Vector2f p2) {
		return angleBetween(p1, p2);
	}

	/** The vector from p1 to p2. */
	public static Vector2f vectorBetween(Vector2f p1, Vector2f p2) {
		return Vector2f.sub(p2, p1, null);
	}

	/** v1 - v2, as a new vector. */
	public static Vector2f subtract(Vector2f v1, Vector2f v2) {
		return Vector2f.sub(v1, v2, null);
	}

	/** Same as normalize. */
	public static Vector2f normalise(Vector2f v) {
		return normalize(v);
	}

	/**
	 * 0 degrees gives (1, 0) and 90 gives about (0, 1); the result has length of about 1.
	 */
	public static Vector2f getUnitVector(float degrees) {
		double rad = Math.toRadians(degrees);
		return new Vector2f((float) Math.cos(rad), (float) Math.sin(rad));
	}

	/** The direction from p1 to p2, in degrees. */
	public static float angleBetween(Vector2f p1, Vector2f p2) {
		// atan2 yields (-180, 180] degrees, lifted here into [0, 360). Equal points give atan2(0,
		// 0), which is 0.
		return normalizeDegrees((float) Math.toDegrees(Math.atan2(p2.y - p1.y, p2.x - p1.x)));
	}

	/** Same as angleBetween. */
	public static float getAngleBetween(Vector2f p1, Vector2f p2) {
		return angleBetween(p1, p2);
	}

	/** The direction of the vector, in degrees. */
	public static float getVectorAngle(Vector2f v) {
		return normalizeDegrees((float) Math.toDegrees(Math.atan2(v.y, v.x)));
	}

	/**
	 * How much a ship counts in a fight: ten times its fleet points, and with includeCR that times
	 * 0.5 to 1 by its CR, as Misc.getMemberStrength.
	 */
	public static float getMemberRating(FleetMember member, boolean includeCR) {
		// With includeCR the fleet point cost cancels, leaving ten times the member strength. Cost
		// 10 and strength 7.5 give 100 * 7.5 / 10 = 75.
		float rating = member.getFleetPointCost() * 10f;
		if (includeCR) rating *= Misc.getMemberStrength(member, true, true, true) / member.getFleetPointCost();
		return rating;
	}

	/** The unit vector at the angle (getUnitVector). */
	public static Vector2f directionVector(float degrees) {
		return getUnitVector(degrees);
	}

	/** Whether to lies within arc degrees of facing, seen from from. */
	public static boolean isWithinArc(float facing, float arc, Vector2f from, Vector2f to) {
		return isInArc(facing, arc, getAngle(from, to));
	}

	public static float getDistance(Vector2f p1, Vector2f p2) {
		return distance(p1, p2);
	}

	/** The direction from p1 to p2, in degrees. */
	public static float computeAngle(Vector2f p1, Vector2f p2) {
		return angleBetween(p1, p2);
	}

	public static float distance(Vector2f p1, Vector2f p2) {
		float dx = p2.x - p1.x;
		float dy = p2.y - p1.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Rotates v by the angle in degrees, in place. */
	public static Vector2f rotate(Vector2f v, float degrees) {
		double rad = Math.toRadians(degrees);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		// Both new components come from the old x and y, so they are set together in one call. (1,
		// 0) turned 90 degrees becomes about (0, 1).
		v.set(v.x * cos - v.y * sin, v.x * sin + v.y * cos);
		return v;
	}

	/**
	 * Moves curr toward dest by max(|dest - curr| * rate, minSpeed) per second over amount
	 * seconds, stopping at dest.
	 */
	public static float approach(float curr, float dest, float rate, float minSpeed, float amount) {
		// The step is proportional to the remaining gap, with minSpeed as a floor, so the value
		// slows near dest but still arrives. With curr 0, dest 10, rate 2, minSpeed 1 and amount
		// 0.1, step = max(20, 1) * 0.1 = 2, giving 2.
		float diff = dest - curr;
		float step = Math.max(Math.abs(diff) * rate, minSpeed) * amount;
		// Snapping to dest when the step would reach or pass it prevents overshoot and
		// oscillation.
		if (step >= Math.abs(diff)) return dest;
		return curr + Math.signum(diff) * step;
	}

	/** The direction of a vector, in degrees in [0, 360). */
	public static float getAngle(Vector2f v) {
		return normalizeDegrees((float) Math.toDegrees(Math.atan2(v.y, v.x)));
	}

	/** The unsigned difference between two angles in degrees, in [0, 180]. */
	public static float getAngleDiff(float a, float b) {
		return angleDiff(a, b);
	}

	/** Whether the angle lies within the arc of the given width centred on center (degrees). */
	public static boolean isInArc(float center, float arc, float angle) {
		// An arc of 360 or more holds every angle. Otherwise, centre 90 with arc 60 accepts 115
		// (25 off) and rejects 125 (35 off).
		if (arc >= 360f) return true;
		return getAngleDiff(center, angle) <= arc / 2f;
	}

	/** The angle if it lies in the arc, else the nearer edge of the arc. */
	public static float clampToArc(float center, float arc, float angle) {
		if (isInArc(center, arc, angle)) return angle;
		// The sign of the shortest turn picks the edge. Centre 0, arc 60, angle 100 gives +30;
		// angle 200 is -160 off, giving -30, normalized to 330.
		float d = signedAngleDiff(center, angle);
		return normalizeDegrees(center + Math.signum(d) * arc / 2f);
	}

	/**
	 * Which way to turn from the current angle to the desired one without leaving the arc around
	 * center: 1 counterclockwise, -1 clockwise, 0 when there already. A desired angle outside the
	 * arc is aimed at its nearer edge.
	 */
	public static float getTurnDirection(float current, float desired, float center, float arc) {
		// A full circle has no forbidden side, so the shortest turn is taken.
		if (arc >= 360f) return Math.signum(signedAngleDiff(current, desired));
		float cur = signedAngleDiff(center, current);
		float des = signedAngleDiff(center, desired);
		// Both angles are measured from the centre and the target is clamped into the arc, so the
		// turn never crosses the side opposite the centre. With centre 0, arc 300, current 170 and
		// desired 190: cur is 170, des is -170 clamped to -150, giving -1, the long way round
		// instead of through 180.
		des = Math.max(-arc / 2f, Math.min(arc / 2f, des));
		return Math.signum(des - cur);
	}

	/** The matrix that turns a vector by the angle in degrees, for rotate. */
	public static Matrix2f getRotation(float degrees) {
		double rad = Math.toRadians(degrees);
		Matrix2f m = new Matrix2f();
		// Laid out for Matrix2f.transform, which then gives x' = cos x - sin y and y' = sin x +
		// cos y, the same counterclockwise turn as rotate(v, degrees).
		m.m00 = (float) Math.cos(rad);
		m.m01 = (float) Math.sin(rad);
		m.m10 = -m.m01;
		m.m11 = m.m00;
		return m;
	}

	/** Turns v by the rotation, in place. */
	public static Vector2f rotate(Vector2f v, Matrix2f rotation) {
		return Matrix2f.transform(rotation, v, v);
	}

	/** v turned a quarter counterclockwise, as a new vector. */
	public static Vector2f perpendicular(Vector2f v) {
		// (1, 0) becomes (0, 1).
		return new Vector2f(-v.y, v.x);
	}

	/** Scales v to unit length in place (a zero vector stays zero) and returns it. */
	public static Vector2f normalize(Vector2f v) {
		float len = v.length();
		// The length check stops a zero vector from being scaled by 1/0, which would fill it with
		// NaN.
		if (len > 0) v.scale(1f / len);
		return v;
	}

	/** How much of their course offsets missiles use: 1, the whole offset. */
	public static float getOffsetScale() {
		return 1f;
	}

	/** The direction from one point to another, in degrees in [0, 360). */
	public static float getAngleTo(Vector2f from, Vector2f to) {
		return angleBetween(from, to);
	}

	/** The unsigned angle, in [0, 180], between a facing and the direction from one point to another. */
	public static float getAngleDiffTo(float facing, Vector2f from, Vector2f to) {
		return getAngleDiff(facing, angleBetween(from, to));
	}

	/** Same as getAngleDiff: the unsigned difference, in [0, 180]. */
	public static float getAbsAngleDiff(float a, float b) {
		return getAngleDiff(a, b);
	}

	/** Same as signedAngleDiff: the signed turn from one angle to another, positive to the left. */
	public static float getSignedAngleDiff(float from, float to) {
		return signedAngleDiff(from, to);
	}

	/**
	 * Which way a facing turns toward the direction from one point to another: 1 to the left
	 * (counterclockwise), -1 to the right, 0 when it faces it.
	 */
	public static float getTurnSide(float facing, Vector2f from, Vector2f to) {
		// At exactly 180 degrees off, signedAngleDiff gives -180, so the answer is -1, a right
		// turn.
		return Math.signum(signedAngleDiff(facing, angleBetween(from, to)));
	}
}
