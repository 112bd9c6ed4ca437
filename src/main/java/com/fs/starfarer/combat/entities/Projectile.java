/*
 * Moves a shot in a straight line each frame and tests the segment it swept against every damage
 * target the engine holds. On the first target it may hit, it applies damage and switches to a hit
 * glow. One fade counter, read by both advance and render, drives the fade at the end of flight
 * and the glow's alpha. isExpired becomes true only once that counter runs out, so callers advance
 * and render the shot each frame until then.
 */
package com.fs.starfarer.combat.entities;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.combat.CombatDamage;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.damage.DamageTarget;
import com.fs.starfarer.combat.entities.ship.ApplyDamageResultImpl;
import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;
import com.fs.starfarer.loading.specs.ProjectileSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.HitGlow;
import com.fs.starfarer.renderers.TrailRenderer;

/**
 * A shot in flight: it flies straight at its speed until it hits something it may hit or has
 * flown its range, then fades. A hit damages the target and shows a glow where it struck.
 */
public class Projectile {

	private final WeaponEntity weapon;
	private final ProjectileSpec spec;
	private final Vector2f location;
	private final Vector2f velocity;
	private final Vector2f start;
	private final float facing;
	private final CombatDamage.Info damage;
	/**
	 * Its phase is advanced in advance and read in render to draw the streak.
	 */
	private final TrailRenderer.Trail trail = new TrailRenderer.Trail(null);
	private HitGlow hitGlow = null;
	private Vector2f hitPoint = null;
	private ApplyDamageResultImpl hitResult = null;
	/**
	 * Seconds of fading left, and zero while in flight. It is set to fadeTime when the shot
	 * reaches its range, or to twice that on a hit.
	 */
	private float fade = 0f;
	private boolean expired = false;

	public Projectile(WeaponEntity weapon, ProjectileSpec spec, Vector2f from, float facing) {
		this.weapon = weapon;
		this.spec = spec;
		this.location = new Vector2f(from);
		this.start = new Vector2f(from);
		this.facing = facing;
		Vector2f dir = Utils.getUnitVector(facing);
		// Vector2f.scale changes dir and returns it, so velocity is the scaled unit vector itself.
		velocity = (Vector2f) dir.scale(spec.getMoveSpeed(null, weapon));
		// The shot inherits the firing ship's motion: speed 500 at facing 0 from a ship moving at
		// (0,100) gives a velocity of (500,100).
		Vector2f.add(velocity, weapon.getShip().getVelocity(), velocity);
		damage = new CombatDamage.Info(spec.getDamage());
	}

	public void advance(float amount) {
		// Once the shot has hit or started fading it no longer moves or collides, and only the
		// fade counts down.
		if (hitPoint != null || fade > 0) {
			fade -= amount;
			// The ratio falls to 0 as fade runs out; max keeps a negative fade on the last frame
			// from giving a negative alpha.
			if (hitGlow != null) hitGlow.setAlpha(Math.max(0f, fade / fadeTime()));
			if (fade <= 0) expired = true;
			return;
		}
		// The segment from the old to the new position is tested, so a fast shot cannot jump past
		// a target between frames.
		Vector2f old = new Vector2f(location);
		location.x += velocity.x * amount;
		location.y += velocity.y * amount;
		trail.advancePhase(amount, 2f);

		CombatEngine engine = CombatEngine.getInstance();
		// With no engine there is no collision, and the shot flies until it reaches its range.
		if (engine != null) {
			for (DamageTarget target : engine.getObjects(DamageTarget.class)) {
				if (!canHit(target)) continue;
				// The first target in the engine's order whose circle the segment enters takes the
				// hit, which need not be the nearest one.
				Vector2f point = segmentHit(old, location, target.getLocation(), target.getCollisionRadius());
				if (point != null) {
					hit(target, point);
					return;
				}
			}
		}
		// Range is measured as straight distance from the start, which equals the flown path
		// because the shot never turns. The check comes after collision, so a hit on the last
		// frame still counts. After this the shot stays where it is and fades.
		if (Utils.getDistance(start, location) >= spec.getMaxRange()) {
			fade = fadeTime();
		}
	}

	private float fadeTime() {
		// The 0.1 s floor keeps the divisions by fadeTime in advance and render away from zero.
		return Math.max(0.1f, spec.getFadeTime());
	}

	/** Its own ship never, nor a phased one; allies only for a friendly-fire shot. */
	private boolean canHit(DamageTarget target) {
		// Dead targets are skipped. A same-owner target is hit only by the PROJECTILE_FF class.
		if (target == weapon.getShip() || !target.isAlive()) return false;
		if (target instanceof Ship && ((Ship) target).isPhased()) return false;
		if (target.getOwner() == weapon.getShip().getOwner()) {
			return spec.getCollisionClass() == CollisionClass.PROJECTILE_FF;
		}
		return true;
	}

	/** Where the segment from a to b first enters the circle, or null when it misses. */
	public static Vector2f segmentHit(Vector2f a, Vector2f b, Vector2f center, float radius) {
		// Points on the segment are a + t·d. Solving |f + t·d|² = r² gives the quadratic qa·t² +
		// qb·t + qc = 0.
		Vector2f d = Vector2f.sub(b, a, null);
		Vector2f f = Vector2f.sub(a, center, null);
		float qa = Vector2f.dot(d, d);
		float qb = 2 * Vector2f.dot(f, d);
		float qc = Vector2f.dot(f, f) - radius * radius;
		// A non-positive qc means a is already inside or on the circle, so the hit is at a.
		if (qc <= 0) return new Vector2f(a);
		// A zero-length segment that starts outside the circle cannot hit. Returning here also
		// keeps the division below away from zero.
		if (qa == 0) return null;
		float disc = qb * qb - 4 * qa * qc;
		if (disc < 0) return null;
		// The smaller root is the entry point. For a=(0,0), b=(10,0), center (5,0) and r=2:
		// qa=100, qb=-100, qc=21, disc=1600, so t=0.3 and the hit is at (3,0).
		float t = (-qb - (float) Math.sqrt(disc)) / (2 * qa);
		// A t outside [0,1] means the circle lies beyond either end of this frame's segment.
		if (t < 0 || t > 1) return null;
		return new Vector2f(a.x + d.x * t, a.y + d.y * t);
	}

	private void hit(DamageTarget target, Vector2f point) {
		hitPoint = point;
		// The shot snaps to the struck point, and the glow is drawn there.
		location.set(point);
		hitResult = target.applyDamage(point, damage, this);
		// The glow uses the spec's radius when it is positive, or else four times the width: a
		// width of 5 gives 20, and the inner size is half of that.
		float size = spec.getHitGlowRadius() > 0 ? spec.getHitGlowRadius() : spec.getWidth() * 4f;
		hitGlow = new HitGlow(size, size * 0.5f, spec.getFringeColor());
		// A hit fades for twice as long as a shot that runs out of range.
		fade = fadeTime() * 2f;
	}

	public void render(float alphaMult) {
		// After a hit only the glow is drawn, and the streak is not.
		if (hitGlow != null) {
			hitGlow.render(hitPoint.x, hitPoint.y, alphaMult, true);
			return;
		}
		// While fading at range, the alpha follows the remaining fraction of the fade.
		float alpha = alphaMult * (fade > 0 ? fade / fadeTime() : 1f);
		Vector2f dir = Utils.getUnitVector(facing);
		// The tail lies one length behind the head along the facing, not the velocity, so the
		// inherited ship motion does not tilt the drawn shot.
		Vector2f tail = new Vector2f(location.x - dir.x * spec.getLength(), location.y - dir.y * spec.getLength());
		Color core = spec.getCoreColor() != null ? spec.getCoreColor() : Color.white;
		Color fringe = spec.getFringeColor() != null ? spec.getFringeColor() : core;
		TrailRenderer.renderTrail(trail, dir, core, fringe, tail, location, spec.getWidth() * 2f, 1f, alpha);
	}

	public boolean isExpired() {
		return expired;
	}

	public boolean didHit() {
		return hitPoint != null;
	}

	public Vector2f getHitPoint() {
		return hitPoint;
	}

	public ApplyDamageResultImpl getHitResult() {
		return hitResult;
	}

	public HitGlow getHitGlow() {
		return hitGlow;
	}

	public WeaponEntity getWeapon() {
		return weapon;
	}

	public CombatDamage.Info getDamage() {
		return damage;
	}

	public Vector2f getLocation() {
		return location;
	}

	public Vector2f getVelocity() {
		return velocity;
	}

	public float getFacing() {
		return facing;
	}
}
