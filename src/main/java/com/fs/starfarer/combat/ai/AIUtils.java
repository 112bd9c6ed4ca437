/*
 * Stateless helpers shared by the ship and missile AIs: closing speeds, hull-edge distances taken
 * from a sprite ellipse, intercept and aim points, searches for targets and threats, and missile,
 * thrust and facing control issued as ship commands. The searches read CombatEngine.getInstance;
 * most return null or 0 when no engine is set, but findTarget(Ship, ...) and countThreats need
 * one. getClosingBonus and getClosingSpeed(Ship, Ship) both reduce to the vector form of
 * getClosingSpeed.
 */
package com.fs.starfarer.combat.ai;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.damage.DamageTarget;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.combat.entities.Projectile;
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
		// Projects the relative velocity onto the line from loc1 to loc2. For example, loc1 (0,
		// 0), loc2 (100, 0), vel1 (10, 0) and vel2 (0, 0) give 10. Coincident points have no
		// direction and give 0.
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
		// The angle is taken relative to the ship's facing, so the sprite's height lies along the
		// facing and its width across it.
		float angle = Utils.angleBetween(ship.getLocation(), point) - ship.getFacing();
		double rad = Math.toRadians(angle);
		float along = ship.getSprite().getHeight() / 2f;
		float across = ship.getSprite().getWidth() / 2f;
		double cos = Math.cos(rad) / along;
		double sin = Math.sin(rad) / across;
		// This is the polar radius of an ellipse, 1 / sqrt((cos/a)^2 + (sin/b)^2). For a sprite
		// 100 high and 40 wide it gives 50 straight ahead and 20 to the side.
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
		// For example, a top speed of 500, a flight time of 8 and 6 already flown give a reach of
		// 1000; once the time is spent, the reach is 0.
		float reach = missile.getMaxSpeed() * Math.max(0f, missile.getSpec().getMaxFlightTime() - missile.getElapsed());
		return findTarget(missile.getLocation(), missile.getOwner(), reach, classes);
	}

	/**
	 * The classes are a priority order: a match in an earlier class wins even when a later class
	 * has a nearer entity.
	 */
	private static CombatEntity findTarget(Vector2f point, int owner, float range, CollisionClass [] classes) {
		CombatEngine engine = CombatEngine.getInstance();
		if (engine == null) return null;
		for (CollisionClass collisionClass : classes) {
			CombatEntity best = null;
			float bestDist = Float.MAX_VALUE;
			for (CombatEntity entity : engine.getObjects(CombatEntity.class)) {
				if (entity.getOwner() == owner || entity.getCollisionClass() != collisionClass) continue;
				// Dead damage targets are skipped; entities that are not DamageTargets are never
				// skipped here.
				if (entity instanceof DamageTarget && !((DamageTarget) entity).isAlive()) continue;
				// Measured to the entity's edge, so it goes negative when the point is inside it.
				// The >= test keeps the first entity found on a tie.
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
		// The result starts as a copy of the target's location and is returned unchanged whenever
		// no intercept exists.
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
		// When the target's speed matches the chaser's, the equation is linear. It has a positive
		// root only when b < 0, i.e. the target is coming closer.
		if (Math.abs(a) < 0.0001f) {
			if (b >= 0) return result;
			t = -c / b;
		} else {
			float disc = b * b - 4 * a * c;
			if (disc < 0) return result;
			float sq = (float) Math.sqrt(disc);
			float t1 = (-b - sq) / (2 * a);
			float t2 = (-b + sq) / (2 * a);
			// Takes the earliest non-negative root. For example, p (100, 0), a still target and
			// speed 50 give roots 2 and -2, so t = 2.
			t = Math.min(t1, t2);
			if (t < 0) t = Math.max(t1, t2);
			if (t < 0) return result;
		}
		// The lead is the target's travel over t, divided by leadDivisor; a divisor of 2 aims
		// halfway between the target and the full lead.
		result.x += v.x * t / leadDivisor;
		result.y += v.y * t / leadDivisor;
		return result;
	}

	/**
	 * Turns a missile toward the target angle plus the offset: it turns while off by more than the
	 * tolerance (degrees), and lets its spin ease off when that spin would carry it past.
	 */
	public static void steerMissile(Missile missile, float angleOffset, float targetAngle, float tolerance) {
		float diff = Utils.signedAngleDiff(missile.getFacing(), targetAngle + angleOffset);
		float spin = missile.getAngularVelocity();
		// The angle the current spin needs to stop, with the turn acceleration taken as at least
		// 1. For example, a spin of 60 and an acceleration of 120 need 15 degrees; with 10 degrees
		// still to go in that same direction, no turn is commanded.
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
		float diff = Utils.signedAngleDiff(missile.getFacing(), angle);
		// A positive difference commands TURN_LEFT, a negative one TURN_RIGHT; maxSpin caps each
		// direction separately.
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
		// A point one unit off the target's center, square to the line of sight. getDistanceToEdge
		// uses only its direction, so one unit is enough.
		float across = Utils.angleBetween(point, target.getLocation()) + 90f;
		Vector2f side = Vector2f.add(target.getLocation(), Utils.getUnitVector(across), null);
		return getDistanceToEdge(side, (Ship) target, includeShield);
	}

	/** How fast the target closes on a point moving at the velocity; negative while it draws away. */
	public static float getClosingBonus(CombatEntity target, Vector2f location, Vector2f velocity) {
		return getClosingSpeed(location, target.getLocation(), velocity, target.getVelocity());
	}

	/** How fast the two ships close on each other; negative while they draw apart. */
	public static float getClosingSpeed(Ship ship, Ship other) {
		return getClosingSpeed(ship.getLocation(), other.getLocation(), ship.getVelocity(), other.getVelocity());
	}

	/** The enemy ships (no fighters) on the field, alive. */
	private static boolean isEnemy(Ship ship, Ship other) {
		// True when other is a live non-fighter on another side than the ship.
		return other != ship && other.getOwner() != ship.getOwner() && other.isAlive() && !other.isFighter();
	}

	/**
	 * The enemy ships of at least the hull size within range of the ship and within the cone of
	 * the given width (degrees) toward the location; each is added to result when not null.
	 */
	public static int countShipsInCone(Ship ship, Vector2f toward, float coneArc, float range, HullSize minSize, List<Ship> result) {
		CombatEngine engine = CombatEngine.getInstance();
		if (engine == null) return 0;
		float direction = Utils.angleBetween(ship.getLocation(), toward);
		int count = 0;
		for (Ship other : engine.getShips()) {
			// Hull sizes are compared by enum ordinal, so the enum's declaration order decides
			// what counts as at least minSize.
			if (!isEnemy(ship, other) || other.getHullSize().ordinal() < minSize.ordinal()) continue;
			if (Utils.getDistance(ship.getLocation(), other.getLocation()) > range) continue;
			if (!Utils.isInArc(direction, coneArc, Utils.angleBetween(ship.getLocation(), other.getLocation()))) continue;
			count++;
			// Appends to result without clearing it first.
			if (result != null) result.add(other);
		}
		return count;
	}

	/** The ship of the side nearest the location (fighters only when asked), or null. */
	public static Ship findClosestShip(int owner, Vector2f location, boolean includeFighters) {
		CombatEngine engine = CombatEngine.getInstance();
		if (engine == null) return null;
		Ship best = null;
		float bestDist = Float.MAX_VALUE;
		for (Ship other : engine.getShips()) {
			if (other.getOwner() != owner || !other.isAlive() || (other.isFighter() && !includeFighters)) continue;
			float dist = Utils.getDistance(other.getLocation(), location);
			// A strict comparison keeps the first ship found on a tie.
			if (dist < bestDist) {
				best = other;
				bestDist = dist;
			}
		}
		return best;
	}

	/** The enemy ship nearest the ship within range, or null. */
	public static Ship findNearestThreat(Ship ship, float range) {
		CombatEngine engine = CombatEngine.getInstance();
		if (engine == null) return null;
		Ship best = null;
		// The search starts from range and compares with <=, so a ship exactly at range is found,
		// and a later ship at an equal distance replaces an earlier one.
		float bestDist = range;
		for (Ship other : engine.getShips()) {
			if (!isEnemy(ship, other)) continue;
			float dist = Utils.getDistance(ship.getLocation(), other.getLocation());
			if (dist <= bestDist) {
				best = other;
				bestDist = dist;
			}
		}
		return best;
	}

	/**
	 * The ship nearest to the point within range that is an enemy of target's side, other than
	 * exclude; fighters only with includeFighters.
	 */
	public static Ship findTarget(Ship target, Vector2f point, float range, Ship exclude, boolean includeFighters) {
		Ship best = null;
		float bestDist = range;
		for (Ship other : CombatEngine.getInstance().getShips()) {
			// target only supplies the side whose enemies are searched, and exclude is skipped.
			if (other == exclude || other.getOwner() == target.getOwner() || !other.isAlive()) continue;
			if (other.isFighter() && !includeFighters) continue;
			float dist = Utils.getDistance(point, other.getLocation());
			if (dist < bestDist) {
				best = other;
				bestDist = dist;
			}
		}
		return best;
	}

	/** What the ship is after: its target, else its AI's maneuver's target; null for nothing. */
	public static Ship getTarget(Ship ship) {
		if (ship.getShipTarget() != null) return ship.getShipTarget();
		// Falls back to the maneuver's target only when the AI is a BasicShipAI that has a
		// maneuver.
		if (ship.getAI() instanceof BasicShipAI && ((BasicShipAI) ship.getAI()).getManeuver() != null) {
			return ((BasicShipAI) ship.getAI()).getManeuver().getTarget();
		}
		return null;
	}

	/** The enemy ships, other than target, within range of the ship. */
	public static int countThreats(Ship ship, Ship target, float range) {
		int count = 0;
		for (Ship other : CombatEngine.getInstance().getShips()) {
			// Counts live non-fighters on other sides, without target, within range inclusive.
			if (other == target || other.getOwner() == ship.getOwner() || !other.isAlive() || other.isFighter()) continue;
			if (Utils.getDistance(ship.getLocation(), other.getLocation()) <= range) count++;
		}
		return count;
	}

	/**
	 * Where the ship aims at the target: ahead of it by their relative velocity over the time a
	 * shot at shotSpeed takes to get there, times accuracy.
	 */
	public static Vector2f getAimPoint(Ship ship, float accuracy, Ship target, float shotSpeed) {
		// For example, a distance of 1000, a shot speed of 500 and an accuracy of 1 give 2
		// seconds; a relative velocity of (50, 0) then leads the target by 100 units. An accuracy
		// of 0 aims straight at the target.
		float time = Utils.getDistance(ship.getLocation(), target.getLocation()) / shotSpeed * accuracy;
		Vector2f rel = Vector2f.sub(target.getVelocity(), ship.getVelocity(), null);
		return new Vector2f(target.getLocation().x + rel.x * time, target.getLocation().y + rel.y * time);
	}

	/** The nearest enemy ship anywhere on the field, or null. */
	public static Ship findNearestEnemy(Ship ship) {
		return findNearestThreat(ship, Float.MAX_VALUE);
	}

	/** How far from a target the ship should keep: the reach of its longest weapon, edge to edge. */
	public static float getStandoffRange(Ship ship, Ship target) {
		// The longest weapon reach comes from the ship's attack AI. With a null target, only the
		// ship's own radius is added.
		float range = ship.getAttackAI().getWeaponRange() + ship.getCollisionRadius();
		if (target != null) range += target.getCollisionRadius();
		return range;
	}

	/** How much a ship counts in a formation: its hull size, at least 1. */
	public static float getFormationWeight(Ship ship, boolean includeFighters) {
		// Fighters weigh 0 unless included; every other ship weighs its hull size's ordinal, at
		// least 1.
		if (ship.isFighter() && !includeFighters) return 0f;
		return Math.max(1, ship.getHullSize().ordinal());
	}

	/**
	 * The seconds until the projectile comes within its radius plus the ship's of the ship's
	 * center, flying straight on and the ship keeping its velocity; -1 if it does not within the
	 * time.
	 */
	public static float getTimeToHit(Projectile projectile, Ship ship, float time) {
		// Solves |rel + relVel·t| = the ship's collision radius for t. For example, rel (300, 0),
		// relVel (-100, 0) and radius 100 give t = 2.
		Vector2f rel = Vector2f.sub(projectile.getLocation(), ship.getLocation(), null);
		Vector2f relVel = Vector2f.sub(projectile.getVelocity(), ship.getVelocity(), null);
		float radius = ship.getCollisionRadius();
		float a = relVel.lengthSquared();
		float b = 2f * Vector2f.dot(rel, relVel);
		float c = rel.lengthSquared() - radius * radius;
		// A projectile already within the radius counts as hitting now.
		if (c <= 0) return 0f;
		// With no relative motion, the distance never shrinks, so there is no hit.
		if (a <= 0) return -1f;
		float disc = b * b - 4f * a * c;
		if (disc < 0) return -1f;
		// The smaller root is the moment it enters the circle; a hit later than time counts as
		// none.
		float t = (-b - (float) Math.sqrt(disc)) / (2f * a);
		return t >= 0 && t <= time ? t : -1f;
	}

	/** The enemy projectiles that will hit the ship within the time. */
	public static int countIncomingHits(Ship ship, float time) {
		CombatEngine engine = CombatEngine.getInstance();
		if (engine == null) return 0;
		int count = 0;
		for (Projectile projectile : engine.getObjects(Projectile.class)) {
			// Skips this side's projectiles, those that already hit and those that have expired.
			if (projectile.getWeapon().getShip().getOwner() == ship.getOwner() || projectile.didHit() || projectile.isExpired()) continue;
			if (getTimeToHit(projectile, ship, time) >= 0) count++;
		}
		return count;
	}

	/**
	 * Thrusts, whatever way the ship faces, so that its velocity comes to the heading (degrees) at
	 * the speed: forward or back, and strafing, by the parts of the velocity still missing.
	 */
	public static void steerToHeading(Ship ship, float heading, float speed) {
		// The wanted speed is capped at the ship's top speed and floored at 0.
		speed = Math.min(speed, ship.getMaxSpeed());
		Vector2f wanted = Utils.getUnitVector(heading);
		wanted.scale(Math.max(0f, speed));
		Vector2f missing = Vector2f.sub(wanted, ship.getVelocity(), null);
		// With a wanted speed of 0 and the ship still moving by more than the tolerance, it only
		// brakes.
		if (speed <= 0 && missing.length() > STEER_TOLERANCE) {
			ship.giveCommand(Ship.ShipCommand.DECELERATE);
			return;
		}
		// Splits the missing velocity into parts along the facing and to its left. For example, a
		// forward part of 20 and a left part of -30 give ACCELERATE and STRAFE_RIGHT.
		float forward = Vector2f.dot(missing, Utils.getUnitVector(ship.getFacing()));
		float left = Vector2f.dot(missing, Utils.getUnitVector(ship.getFacing() + 90f));
		if (forward > STEER_TOLERANCE) ship.giveCommand(Ship.ShipCommand.ACCELERATE);
		else if (forward < -STEER_TOLERANCE) ship.giveCommand(Ship.ShipCommand.ACCELERATE_BACKWARDS);
		if (left > STEER_TOLERANCE) ship.giveCommand(Ship.ShipCommand.STRAFE_LEFT);
		else if (left < -STEER_TOLERANCE) ship.giveCommand(Ship.ShipCommand.STRAFE_RIGHT);
	}

	/** Speeds within this of the one wanted get no more thrust. */
	public static final float STEER_TOLERANCE = 5f;

	/**
	 * Turns the ship toward the facing (degrees), braking in time not to pass it: no turn is
	 * commanded while the turn in progress would stop within tolerance degrees of it.
	 */
	public static void applyFacing(Ship ship, float tolerance, float facing) {
		float angVel = ship.getAngularVelocity();
		float decel = Math.max(1f, ship.getEngineController().getTurnDeceleration());
		// The angle needed to stop the current spin, with the deceleration taken as at least 1.
		// For example, a spin of 40 and a deceleration of 80 need 10 degrees.
		float stopDistance = angVel * angVel / (2f * decel);
		float diff = Utils.signedAngleDiff(ship.getFacing(), facing);
		// Where the ship would end up if it braked now. In the example above, with the goal 30
		// degrees ahead, 20 degrees would remain, so it keeps turning toward it.
		float afterStop = Utils.signedAngleDiff(ship.getFacing() + Math.signum(angVel) * stopDistance, facing);
		// A tolerance below 0.5 degrees is treated as 0.5.
		if (Math.abs(afterStop) <= Math.max(tolerance, 0.5f)) return;
		float turn = Math.signum(afterStop);
		// turning toward it, but too fast to stop there: brake
		if (Math.signum(angVel) == Math.signum(diff) && stopDistance > Math.abs(diff)) turn = -Math.signum(angVel);
		ship.giveCommand(turn > 0 ? Ship.ShipCommand.TURN_LEFT : Ship.ShipCommand.TURN_RIGHT);
	}
}
