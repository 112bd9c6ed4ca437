package com.fs.starfarer.combat.ai;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.damage.DamageTarget;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entity.CombatEntity;
import com.fs.starfarer.prototype.Utils;

/**
 * Geometry the AI and the renderers ask of ships, target searches, and missile steering.
 */
public class AIUtils {

	/** How far beyond its edge an entity may be from a point and still be found at it. */
	public static final float TARGET_AT_RANGE = 100f;
	/** How far beyond its edge an entity may be from a point and still be found near it. */
	public static final float TARGET_NEAR_RANGE = 1000f;

	/** How fast the distance between two moving points shrinks; negative while it grows. */
	public static float getClosingSpeed(Vector2f loc1, Vector2f loc2, Vector2f vel1, Vector2f vel2) {
		Vector2f dir = Vector2f.sub(loc2, loc1, null);
		if (dir.lengthSquared() <= 0) return 0f;
		dir.normalise();
		Vector2f relVel = Vector2f.sub(vel2, vel1, null);
		return -Vector2f.dot(relVel, dir);
	}

	/**
	 * The distance from the ship's center to the edge of its hull in the direction of the point:
	 * the hull taken as the ellipse of its sprite, long along its facing. With includeShield and
	 * the shield up, the shield's radius.
	 */
	public static float getDistanceToEdge(Vector2f point, Ship ship, boolean includeShield) {
		if (includeShield && ship.getShield() != null && ship.getShield().isOn()) {
			return ship.getShield().getRadius();
		}
		float angle = Utils.angleBetween(ship.getLocation(), point) - ship.getFacing();
		double rad = Math.toRadians(angle);
		float along = ship.getSprite().getHeight() / 2f;
		float across = ship.getSprite().getWidth() / 2f;
		double cos = Math.cos(rad) / along;
		double sin = Math.sin(rad) / across;
		return (float) (1.0 / Math.sqrt(cos * cos + sin * sin));
	}

	/**
	 * The enemy of the side (owner) at the point: for each collision class in turn, the nearest
	 * one of that class whose edge is within TARGET_AT_RANGE of the point; null when none is.
	 */
	public static CombatEntity findTargetAt(Vector2f point, int owner, CollisionClass ... classes) {
		return findTarget(point, owner, TARGET_AT_RANGE, classes);
	}

	/** As findTargetAt, within TARGET_NEAR_RANGE of the point. */
	public static CombatEntity findTargetNear(Vector2f point, int owner, CollisionClass ... classes) {
		return findTarget(point, owner, TARGET_NEAR_RANGE, classes);
	}

	/**
	 * A target for a missile: as findTargetAt around the missile, within the distance it can
	 * still fly (top speed times the flight time left).
	 */
	public static CombatEntity findTargetFor(Missile missile, CollisionClass ... classes) {
		float reach = missile.getMaxSpeed() * Math.max(0f, missile.getSpec().getMaxFlightTime() - missile.getElapsed());
		return findTarget(missile.getLocation(), missile.getOwner(), reach, classes);
	}

	private static CombatEntity findTarget(Vector2f point, int owner, float range, CollisionClass [] classes) {
		CombatEngine engine = CombatEngine.getInstance();
		if (engine == null) return null;
		for (CollisionClass collisionClass : classes) {
			CombatEntity best = null;
			float bestDist = Float.MAX_VALUE;
			for (CombatEntity entity : engine.getObjects(CombatEntity.class)) {
				if (entity.getOwner() == owner || entity.getCollisionClass() != collisionClass) continue;
				if (entity instanceof DamageTarget && !((DamageTarget) entity).isAlive()) continue;
				float dist = Utils.getDistance(point, entity.getLocation()) - entity.getCollisionRadius();
				if (dist > range || dist >= bestDist) continue;
				best = entity;
				bestDist = dist;
			}
			if (best != null) return best;
		}
		return null;
	}

	/**
	 * Where to aim at a moving target from an entity: the target's location plus its velocity
	 * times the time something at the entity's speed plus the speed bonus takes to reach it, that
	 * time divided by the lead divisor (above 1 leads less, for a missile still speeding up).
	 * With no speed, or a target that can't be caught, the target's location.
	 */
	public static Vector2f getInterceptPoint(CombatEntity from, float leadDivisor, CombatEntity target, float speedBonus) {
		Vector2f result = new Vector2f(target.getLocation());
		float speed = from.getVelocity().length() + speedBonus;
		if (speed <= 0) return result;
		Vector2f p = Vector2f.sub(target.getLocation(), from.getLocation(), null);
		Vector2f v = target.getVelocity();
		// |p + v t| = speed t: a t^2 + b t + c = 0
		float a = Vector2f.dot(v, v) - speed * speed;
		float b = 2f * Vector2f.dot(p, v);
		float c = Vector2f.dot(p, p);
		float t;
		if (Math.abs(a) < 0.0001f) {
			if (b >= 0) return result;
			t = -c / b;
		} else {
			float disc = b * b - 4 * a * c;
			if (disc < 0) return result;
			float sq = (float) Math.sqrt(disc);
			float t1 = (-b - sq) / (2 * a);
			float t2 = (-b + sq) / (2 * a);
			t = Math.min(t1, t2);
			if (t < 0) t = Math.max(t1, t2);
			if (t < 0) return result;
		}
		result.x += v.x * t / leadDivisor;
		result.y += v.y * t / leadDivisor;
		return result;
	}

	/**
	 * Turns a missile toward the target angle plus the offset: it turns while off by more than the
	 * tolerance (degrees), and lets its spin ease off when that spin would carry it past.
	 */
	public static void steerMissile(Missile missile, float angleOffset, float targetAngle, float tolerance) {
		float diff = Utils.angleDiff(missile.getFacing(), targetAngle + angleOffset);
		float spin = missile.getAngularVelocity();
		float stopAngle = spin * spin / (2f * Math.max(1f, missile.getTurnAcceleration()));
		if (Math.signum(spin) == Math.signum(diff) && stopAngle >= Math.abs(diff)) return;
		if (diff > tolerance) {
			missile.giveCommand(Ship.ShipCommand.TURN_LEFT);
		} else if (diff < -tolerance) {
			missile.giveCommand(Ship.ShipCommand.TURN_RIGHT);
		}
	}

	/** Turns a missile toward the angle, unless it already spins that way at maxSpin or more. */
	public static void turnMissile(Missile missile, float angle, float maxSpin) {
		float diff = Utils.angleDiff(missile.getFacing(), angle);
		if (diff > 0 && missile.getAngularVelocity() < maxSpin) {
			missile.giveCommand(Ship.ShipCommand.TURN_LEFT);
		} else if (diff < 0 && missile.getAngularVelocity() > -maxSpin) {
			missile.giveCommand(Ship.ShipCommand.TURN_RIGHT);
		}
	}

	/**
	 * How far the target reaches to either side as seen from the point: for a ship, its distance
	 * to its edge across the line of sight; for anything else, its collision radius.
	 */
	public static float getCollisionExtent(Vector2f point, CombatEntity target, boolean includeShield) {
		if (!(target instanceof Ship)) return target.getCollisionRadius();
		float across = Utils.angleBetween(point, target.getLocation()) + 90f;
		Vector2f side = Vector2f.add(target.getLocation(), Utils.getUnitVector(across), null);
		return getDistanceToEdge(side, (Ship) target, includeShield);
	}

	/** How fast the target closes on a point moving at the velocity; negative while it draws away. */
	public static float getClosingBonus(CombatEntity target, Vector2f location, Vector2f velocity) {
		return getClosingSpeed(location, target.getLocation(), velocity, target.getVelocity());
	}
}
