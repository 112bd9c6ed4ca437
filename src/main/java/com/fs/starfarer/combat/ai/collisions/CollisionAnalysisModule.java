/*
 * Finds the entity a ship will touch soonest and turns it into a steering vector. Each frame,
 * update must come first. It clears the heading, offsets and avoidance, drops dead or departed
 * ships, and picks the smallest getCollisionTime among entities within collisionRange plus all
 * threats. The maneuver then sets its heading and any avoidance offsets. computeAvoidance combines
 * the threat and the offsets into avoidanceVector. Heading and offsets set before update are lost.
 */
package com.fs.starfarer.combat.ai.collisions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.combat.entities.terrain.Planet;
import com.fs.starfarer.combat.entity.CombatEntity;
import com.fs.starfarer.prototype.Utils;

/**
 * Watches the entities a ship could run into. Each frame it finds the one that, both keeping
 * their velocities, comes soonest within their radii plus a margin of the ship in the next few
 * seconds (or already is); while there is one, the ship steers away from where it will be.
 * Otherwise the ship follows the heading its maneuver set.
 */
public class CollisionAnalysisModule {

	/** Seconds ahead a collision is looked for. */
	public static final float LOOKAHEAD = 3f;
	/** Room kept between hulls. */
	public static final float MARGIN = 60f;

	private final Ship ship;
	private final Maneuver.ManeuverAI ai;
	/**
	 * Insertion-ordered sets ignore duplicates, and on equal times the entity checked first stays
	 * the collision threat.
	 */
	private final Set<CombatEntity> entities = new LinkedHashSet<CombatEntity>();
	private final Set<CombatEntity> threats = new LinkedHashSet<CombatEntity>();
	private final List<Vector2f> avoidanceOffsets = new ArrayList<Vector2f>();
	private float collisionRange = 2000f;

	private CombatEntity collisionThreat = null;
	private float collisionTime = 0f;
	private Vector2f avoidanceVector = null;
	/**
	 * Float.MAX_VALUE marks no heading; hasTargetHeading tests for it.
	 */
	private float targetHeading = Float.MAX_VALUE;

	public CollisionAnalysisModule(Ship ship, Maneuver.ManeuverAI ai) {
		this.ship = ship;
		this.ai = ai;
	}

	public void addShip(Ship other) {
		if (other != ship) entities.add(other);
	}

	public void addAsteroid(Asteroid asteroid) {
		entities.add(asteroid);
	}

	public void addMissile(Missile missile) {
		entities.add(missile);
	}

	public void addStar(Planet star) {
		entities.add(star);
	}

	/** An entity looked at whatever its distance. */
	public void addThreat(CombatEntity e) {
		threats.add(e);
	}

	public void removeThreat(CombatEntity e) {
		threats.remove(e);
	}

	/** A point to keep away from this frame, as an offset from the ship. */
	public void addAvoidanceOffset(Vector2f offset) {
		avoidanceOffsets.add(offset);
	}

	public void setCollisionRange(float range) {
		this.collisionRange = range;
	}

	public void setTargetHeading(float heading) {
		this.targetHeading = heading;
	}

	public boolean hasTargetHeading() {
		return targetHeading != Float.MAX_VALUE;
	}

	public float getTargetHeading() {
		return targetHeading;
	}

	/**
	 * Starts the frame: forgets last frame's heading and avoidance, drops the entities gone from
	 * the field and looks for the next collision.
	 */
	public void update(float elapsed) {
		targetHeading = Float.MAX_VALUE;
		avoidanceVector = null;
		avoidanceOffsets.clear();
		CombatEngine engine = CombatEngine.getInstance();
		for (Iterator<CombatEntity> i = entities.iterator(); i.hasNext();) {
			CombatEntity e = i.next();
			// Only ships are pruned; asteroids, missiles and stars stay in the set once added.
			if (e instanceof Ship && (!((Ship) e).isAlive() || (engine != null && !engine.getShips().contains(e)))) i.remove();
		}
		collisionThreat = null;
		collisionTime = Float.MAX_VALUE;
		List<CombatEntity> all = new ArrayList<CombatEntity>(entities);
		all.addAll(threats);
		for (CombatEntity e : all) {
			float distance = Utils.getDistance(ship.getLocation(), e.getLocation());
			if (distance > collisionRange && !threats.contains(e)) continue;
			float t = getCollisionTime(e);
			// A time of 0, already within reach, beats any later one.
			if (t >= 0 && t < collisionTime) {
				collisionTime = t;
				collisionThreat = e;
			}
		}
	}

	/**
	 * The seconds until the entity comes within the radii plus the margin, both keeping their
	 * velocities; 0 if it is within already, -1 if it doesn't within LOOKAHEAD.
	 */
	public float getCollisionTime(CombatEntity e) {
		Vector2f rel = Vector2f.sub(e.getLocation(), ship.getLocation(), null);
		Vector2f relVel = Vector2f.sub(e.getVelocity(), ship.getVelocity(), null);
		float radius = ship.getCollisionRadius() + e.getCollisionRadius() + MARGIN;
		// Solves |rel + relVel·t|² = radius² as a·t² + b·t + c = 0; c at or below 0 means the
		// entity is already inside.
		float c = rel.lengthSquared() - radius * radius;
		if (c <= 0) return 0f;
		float a = relVel.lengthSquared();
		float b = 2f * Vector2f.dot(rel, relVel);
		// No relative motion, or b ≥ 0 meaning the entity is not closing, gives no entry ahead.
		if (a <= 0 || b >= 0) return -1f;
		float disc = b * b - 4f * a * c;
		if (disc < 0) return -1f;
		// The smaller root is the moment of entry. With rel (500, 0), relVel (-100, 0) and radius
		// 200: c is 210000, a is 10000, b is -100000 and disc is 1.6e9, so t = (100000 - 40000) /
		// 20000 = 3, just within LOOKAHEAD.
		float t = (-b - (float) Math.sqrt(disc)) / (2f * a);
		return t <= LOOKAHEAD ? t : -1f;
	}

	public boolean isCollisionPending() {
		// Avoidance offsets alone make a collision pending, even with no threat.
		return collisionThreat != null || !avoidanceOffsets.isEmpty();
	}

	/**
	 * The way out: away from where the entity will be at its closest, across the line it closes
	 * along; when it comes straight on, to the side nearer the wanted heading.
	 */
	public void computeAvoidance() {
		Vector2f away = new Vector2f();
		if (collisionThreat != null) {
			Vector2f rel = Vector2f.sub(collisionThreat.getLocation(), ship.getLocation(), null);
			Vector2f relVel = Vector2f.sub(collisionThreat.getVelocity(), ship.getVelocity(), null);
			float a = relVel.lengthSquared();
			// This is the time of closest approach, clamped to now for an entity moving away.
			float tClosest = a > 0 ? Math.max(0f, -Vector2f.dot(rel, relVel) / a) : 0f;
			Vector2f closest = new Vector2f(rel.x + relVel.x * tClosest, rel.y + relVel.y * tClosest);
			// Passing within a unit of the centre counts as head on, where the closest point gives
			// no usable side.
			if (closest.length() < 1f) {
				// head on: pick the side toward the wanted heading
				Vector2f side = new Vector2f(-relVel.y, relVel.x);
				if (side.lengthSquared() <= 0) side = Utils.getUnitVector(ship.getFacing() + 90f);
				float heading = hasTargetHeading() ? targetHeading : ship.getFacing();
				// side is turned to lie toward the heading and closest is set opposite it, so away
				// below ends up along side.
				if (Vector2f.dot(side, Utils.getUnitVector(heading)) < 0) side.negate();
				closest = side.negate(null);
			}
			away.set(-closest.x, -closest.y);
			Utils.normalize(away);
		}
		for (Vector2f offset : avoidanceOffsets) {
			// Each offset is normalized before it is added, so it weighs as much as the threat
			// whatever its length.
			Vector2f v = new Vector2f(-offset.x, -offset.y);
			Utils.normalize(v);
			Vector2f.add(away, v, away);
		}
		// Null when nothing was added or the pushes cancel out.
		avoidanceVector = away.lengthSquared() > 0 ? Utils.normalize(away) : null;
	}

	public boolean hasAvoidanceHeading() {
		return avoidanceVector != null;
	}

	public float getAvoidanceHeading() {
		// Call only while hasAvoidanceHeading is true.
		return Utils.angleOf(avoidanceVector);
	}

	/** The way the ship steers to avoid a collision this frame; null while it needn't. */
	public Vector2f getSteeringVector() {
		return avoidanceVector;
	}

	public Vector2f getAvoidanceVector() {
		return avoidanceVector;
	}

	/** The entity the ship would run into soonest, or null. */
	public CombatEntity getNearestThreat() {
		return collisionThreat;
	}

	public float getCollisionTime() {
		return collisionTime;
	}
}
