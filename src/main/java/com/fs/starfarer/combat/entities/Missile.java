/*
 * Each frame, advance moves the missile through one of three phases. In flight, its AI gives
 * commands that applyCommands turns into velocity and spin; then it moves, lays a contrail point
 * and sweeps its path against every ship. At the end of its flight time it flames out and only
 * drifts. Once it explodes, it stays in place while the explosion glow fades. It expires when the
 * fade ends, and the engine's object list decides whether it was removed.
 */
package com.fs.starfarer.combat.entities;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.CombatDamage;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.AI;
import com.fs.starfarer.combat.ai.missile.MissileAI;
import com.fs.starfarer.combat.ai.missile.MissileAISidewinder;
import com.fs.starfarer.combat.damage.DamageTarget;
import com.fs.starfarer.combat.entities.ship.ApplyDamageResultImpl;
import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.loading.specs.EngineSpec;
import com.fs.starfarer.loading.specs.MissileProjectileSpec;
import com.fs.starfarer.loading.specs.SpriteSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.HitGlow;
import com.fs.starfarer.renderers.TrailRenderer;

/**
 * A missile in flight, launched by a missile weapon from its missile projectile spec. Its engine
 * (acceleration, deceleration, turn acceleration, turn rate, top speed) carries out the commands
 * its AI gives each frame: MissileAI for a guided missile, MissileAISidewinder for a sidewinder;
 * other missiles fly straight on. When its flight time ends it flames out: it drifts without
 * commands and fades. It explodes on hitting an enemy ship, dealing its damage; beams and shots
 * that take its hitpoints destroy it.
 */
public class Missile implements DamageTarget {

	/** Seconds a flamed-out missile drifts and fades before it is gone. */
	public static final float FLAMEOUT_FADE = 1f;
	/** Seconds an explosion's glow lasts. */
	public static final float EXPLOSION_TIME = 0.5f;
	/** Length of the exhaust trail behind a missile with its engine lit. */
	public static final float TRAIL_LENGTH = 40f;

	private final MissileProjectileSpec spec;
	private final WeaponEntity weapon;
	private final Ship source;
	private final int owner;
	private final Vector2f location;
	private final Vector2f velocity;
	private float facing;
	private float angularVelocity = 0f;
	private float hitpoints;
	private float elapsed = 0f;
	/**
	 * True from flameout on; commands are then refused and the AI stops.
	 */
	private boolean fizzling = false;
	/**
	 * Seconds left on whichever fade is running, the flameout's or the explosion's.
	 */
	private float fade = 0f;
	private boolean exploded = false;
	private boolean expired = false;
	/**
	 * Set only when the missile strikes a ship, not when it is shot down, so didHit tells the two
	 * apart.
	 */
	private Vector2f hitPoint = null;
	private HitGlow explosion = null;
	private final CombatDamage.Info damage;
	private final EnumSet<Ship.ShipCommand> commands = EnumSet.noneOf(Ship.ShipCommand.class);
	/**
	 * The commands carried out last frame, kept for wasCommandGiven after the live set is cleared.
	 */
	private final EnumSet<Ship.ShipCommand> lastCommands = EnumSet.noneOf(Ship.ShipCommand.class);
	private final AI ai;
	private final Sprite sprite;
	private final TrailRenderer.Trail trail = new TrailRenderer.Trail(null);

	/**
	 * Launched from a point at a facing, with its launch speed on top of the ship's velocity,
	 * toward the target point (where the weapon aims; null for none).
	 */
	public Missile(MissileProjectileSpec spec, WeaponEntity weapon, Vector2f from, float facing, Vector2f targetPoint) {
		this.spec = spec;
		this.weapon = weapon;
		this.source = weapon.getShip();
		this.owner = source.getOwner();
		this.location = new Vector2f(from);
		this.facing = facing;
		// Example: facing 0 with launch speed 100 from a ship moving at (50, 0) gives (150, 0);
		// the top-speed clamp applies from the first frame.
		velocity = (Vector2f) Utils.getUnitVector(facing).scale(spec.getLaunchSpeed());
		Vector2f.add(velocity, source.getVelocity(), velocity);
		hitpoints = spec.getHullSpec().getArmorSpec().getHitpoints();
		damage = new CombatDamage.Info(spec.getDamage());
		SpriteSpec spriteSpec = spec.getHullSpec().getSpriteSpec();
		sprite = new Sprite(spriteSpec.getSprite());
		sprite.setSize(spriteSpec.getSize().x, spriteSpec.getSize().y);
		// Guided missiles also learn whether the weapon has the PD hint.
		if (spec.getType() == MissileProjectileSpec.MissileType.MISSILE) {
			ai = new MissileAI(this, targetPoint, weapon.hasAIHint(WeaponAPI.AIHints.PD));
		} else if (spec.getType() == MissileProjectileSpec.MissileType.SIDEWINDER) {
			ai = new MissileAISidewinder(this, targetPoint);
		} else {
			// With no AI, no commands come, so the missile keeps its launch heading and speed,
			// capped at top speed, until it flames out or hits.
			ai = null;
		}
		CombatEngine engine = CombatEngine.getInstance();
		if (engine != null) {
			// a ribbon that widens as it ages, in the explosion's colour
			Color color = spec.getExplosionColor() != null ? spec.getExplosionColor() : Color.orange;
			// Skipped when there is no engine, as are the contrail points and hit checks in
			// advance.
			engine.getContrailEngine().addContrail(this, new Color(color.getRed(), color.getGreen(), color.getBlue(), 150),
					6f, 0.8f, 10f, 10f, 1.5f, ContrailEngine.ContrailWidthMode.WIDEN, EngineSlot.BlendMode.GLOW);
		}
	}

	/** A command for this frame; a flamed-out missile takes none. */
	public void giveCommand(Ship.ShipCommand command) {
		// Commands collect in a set during the frame and are applied once, in the next advance.
		if (!fizzling) commands.add(command);
	}

	/** Whether the command was carried out last frame. */
	public boolean wasCommandGiven(Ship.ShipCommand command) {
		return lastCommands.contains(command);
	}

	public void advance(float amount) {
		if (exploded) {
			// The explosion's fade runs down from EXPLOSION_TIME: after 0.25 s of 0.5, the glow is
			// at half alpha.
			fade -= amount;
			explosion.setAlpha(Math.max(0f, fade / EXPLOSION_TIME));
			if (fade <= 0) expired = true;
			return;
		}
		elapsed += amount;
		// Checked before the AI runs, so the frame in which the flight time ends gets no AI
		// commands.
		if (!fizzling && elapsed >= spec.getMaxFlightTime()) flameOut();
		if (ai != null && !fizzling) ai.advance(amount);
		// Runs for drifting missiles too, with no commands, so their spin eases off and their
		// speed stays capped.
		applyCommands(amount);

		// The old position is kept so the hit test covers the whole path moved this frame, letting
		// it catch hulls a fast missile would otherwise pass through.
		Vector2f old = new Vector2f(location);
		location.x += velocity.x * amount;
		location.y += velocity.y * amount;
		facing = Utils.normalizeDegrees(facing + angularVelocity * amount);
		trail.advancePhase(amount, 2f);

		CombatEngine engine = CombatEngine.getInstance();
		if (engine != null && !fizzling) {
			// Contrail points are laid at the rear, half the sprite's height behind the centre.
			Vector2f back = (Vector2f) Utils.getUnitVector(facing).scale(-sprite.getHeight() / 2f);
			engine.getContrailEngine().addPoint(this, Vector2f.add(location, back, null), new Vector2f(), 1f);
		}
		if (engine != null) {
			// A drifting missile still hits. The first hittable ship, in engine order, whose
			// circle the path crosses takes the whole hit.
			for (Ship ship : engine.getShips()) {
				if (!canHit(ship)) continue;
				Vector2f point = Projectile.segmentHit(old, location, ship.getLocation(), ship.getCollisionRadius());
				if (point != null) {
					// Exploding first stops the missile at the impact point before the ship is
					// damaged, and the return skips the drift fade.
					explode(point);
					hitPoint = point;
					ship.applyDamage(point, damage, this);
					return;
				}
			}
		}
		// With FLAMEOUT_FADE at 1, the drift lasts about one second.
		if (fizzling) {
			fade -= amount;
			if (fade <= 0) expired = true;
		}
	}

	/**
	 * The engine: ACCELERATE pushes along the facing, DECELERATE slows, and the speed never
	 * passes the top speed; TURN_LEFT and TURN_RIGHT spin up to the turn rate, and without
	 * either the spin eases back to none.
	 */
	private void applyCommands(float amount) {
		EngineSpec engine = spec.getHullSpec().getEngineSpec();
		if (commands.contains(Ship.ShipCommand.ACCELERATE)) {
			Vector2f push = (Vector2f) Utils.getUnitVector(facing).scale(getAcceleration() * amount);
			Vector2f.add(velocity, push, velocity);
		}
		float speed = velocity.length();
		// Deceleration shrinks the speed without turning it: speed 200 with deceleration 100 over
		// 0.1 s leaves 190, a scale of 0.95. It never goes below zero.
		if (commands.contains(Ship.ShipCommand.DECELERATE) && speed > 0) {
			velocity.scale(Math.max(0f, speed - engine.getDeceleration() * amount) / speed);
		}
		speed = velocity.length();
		// The cap holds even without commands, so a launch speed plus ship velocity above top
		// speed is cut on the first frame.
		if (speed > getMaxSpeed() && speed > 0) {
			velocity.scale(getMaxSpeed() / speed);
		}
		float turnStep = engine.getTurnAcceleration() * amount;
		// Left wins when both turns are given.
		if (commands.contains(Ship.ShipCommand.TURN_LEFT)) {
			angularVelocity += turnStep;
		} else if (commands.contains(Ship.ShipCommand.TURN_RIGHT)) {
			angularVelocity -= turnStep;
		} else {
			angularVelocity = Utils.approach(angularVelocity, 0f, 0f, engine.getTurnAcceleration(), amount);
		}
		// Whatever the commands, the spin ends within plus or minus the turn rate.
		angularVelocity = Math.max(-getMaxTurnRate(), Math.min(getMaxTurnRate(), angularVelocity));
		// Live commands move into lastCommands and are cleared, so each command lasts one frame.
		lastCommands.clear();
		lastCommands.addAll(commands);
		commands.clear();
	}

	/** Its flight time is over: the engine goes out and it drifts and fades. */
	public void flameOut() {
		// The contrail is ended first; from here, fade counts down the drift.
		endTrail();
		fizzling = true;
		fade = FLAMEOUT_FADE;
		// Drops commands given earlier this frame, which giveCommand would now refuse.
		commands.clear();
	}

	/** MISSILE_FF missiles hit any ship but their own; the others only enemies. */
	private boolean canHit(Ship ship) {
		// The launcher is never hit, even by MISSILE_FF missiles, and dead or phased ships are
		// skipped.
		if (ship == source || !ship.isAlive() || ship.isPhased()) return false;
		if (ship.getOwner() == owner) return getCollisionClass() == CollisionClass.MISSILE_FF;
		return true;
	}

	private void endTrail() {
		if (CombatEngine.getInstance() != null) CombatEngine.getInstance().getContrailEngine().endTrail(this);
	}

	private void explode(Vector2f point) {
		endTrail();
		exploded = true;
		location.set(point);
		velocity.set(0, 0);
		// The glow radius is at least 10, even when the spec gives less.
		float radius = Math.max(10f, spec.getExplosionRadius());
		Color color = spec.getExplosionColor() != null ? spec.getExplosionColor() : Color.orange;
		explosion = new HitGlow(radius, radius * 0.5f, color);
		fade = EXPLOSION_TIME;
	}

	/** Damage from a beam or a shot: it takes it off the hitpoints, and at none it blows up. */
	public ApplyDamageResultImpl applyDamage(Vector2f point, CombatDamage.Info info, Object source) {
		// Damage is capped at the hitpoints left, and damage per second counts for its duration:
		// 50 with duration 0.1 takes 5.
		float dmg = Math.min(hitpoints, info.getDamage() * (info.isDps() ? info.getDpsDuration() : 1f));
		ApplyDamageResultImpl result = new ApplyDamageResultImpl();
		result.setType(info.getType());
		result.setDps(info.isDps());
		result.setDamageToHull(dmg);
		hitpoints -= dmg;
		// The exploded check keeps later hits from starting a second explosion.
		if (hitpoints <= 0 && !exploded) explode(new Vector2f(location));
		return result;
	}

	public void render(float alphaMult) {
		if (exploded) {
			explosion.render(location.x, location.y, alphaMult, true);
			return;
		}
		// Drifting missiles fade from full to clear over FLAMEOUT_FADE.
		float alpha = alphaMult * (fizzling ? Math.max(0f, fade / FLAMEOUT_FADE) : 1f);
		if (!fizzling) {
			Vector2f dir = Utils.getUnitVector(facing);
			float back = sprite.getHeight() / 2f;
			// The trail runs back TRAIL_LENGTH units from head, at the sprite's rear, to tail, and
			// is drawn only while the engine burns.
			Vector2f head = new Vector2f(location.x - dir.x * back, location.y - dir.y * back);
			Vector2f tail = new Vector2f(head.x - dir.x * TRAIL_LENGTH, head.y - dir.y * TRAIL_LENGTH);
			Color color = spec.getExplosionColor() != null ? spec.getExplosionColor() : Color.orange;
			TrailRenderer.renderTrail(trail, dir, Color.white, color, tail, head, 8f, 1f, alpha);
		}
		// The sprite angle is the facing less 90, as for the engine flames.
		sprite.setAngle(facing - 90f);
		sprite.setAlphaMult(alpha);
		sprite.renderAtCenter(location.x, location.y);
	}

	public MissileProjectileSpec getSpec() {
		return spec;
	}

	public WeaponEntity getWeapon() {
		return weapon;
	}

	/** The ship that launched it. */
	public Ship getSource() {
		return source;
	}

	public AI getAI() {
		return ai;
	}

	public int getOwner() {
		return owner;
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

	public void setFacing(float facing) {
		this.facing = facing;
	}

	public float getAngularVelocity() {
		return angularVelocity;
	}

	public float getAcceleration() {
		return spec.getHullSpec().getEngineSpec().getAcceleration();
	}

	public float getMaxSpeed() {
		return spec.getHullSpec().getEngineSpec().getMaxSpeed();
	}

	public float getMaxTurnRate() {
		return spec.getHullSpec().getEngineSpec().getMaxTurnRate();
	}

	public float getTurnAcceleration() {
		return spec.getHullSpec().getEngineSpec().getTurnAcceleration();
	}

	/** How much better than plain its guidance leads targets, 0 to 1; nothing here raises it. */
	public float getGuidanceBonus() {
		return 0f;
	}

	public float getHitpoints() {
		return hitpoints;
	}

	public float getElapsed() {
		return elapsed;
	}

	/** Whether its engine went out at the end of its flight time. */
	public boolean isFizzling() {
		return fizzling;
	}

	public boolean didHit() {
		return hitPoint != null;
	}

	public boolean isExploded() {
		return exploded;
	}

	public boolean isExpired() {
		return expired;
	}

	public CombatDamage.Info getDamage() {
		return damage;
	}

	public float getCollisionRadius() {
		return spec.getHullSpec().getSpriteSpec().getCollisionRadius();
	}

	public CollisionClass getCollisionClass() {
		return spec.getHullSpec().getCollisionClass();
	}

	public boolean isAlive() {
		return !exploded && hitpoints > 0;
	}

	public boolean wasRemoved() {
		CombatEngine engine = CombatEngine.getInstance();
		// Removed means the engine no longer lists it among its missiles; with no engine, the
		// answer is false.
		return engine != null && !engine.getObjects(Missile.class).contains(this);
	}
}
