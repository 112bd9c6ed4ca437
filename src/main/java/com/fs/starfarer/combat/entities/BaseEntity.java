/*
 * Gives combat entities a shared position, velocity, facing, side and collision class. Subclasses
 * supply init, advance, render, layers, expiry and cleanup, which the engine calls. By default an
 * entity takes no damage, has zero collision radius, and starts with facing 0, side 100 and
 * collision class NONE.
 */
package com.fs.starfarer.combat.entities;

import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.combat.CombatDamage;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.damage.DamageContext;
import com.fs.starfarer.combat.entities.ship.ApplyDamageResultImpl;

/**
 * An entity on the combat field that draws in layers: the engine calls init when it is added,
 * advances and draws it each frame, and removes it (calling cleanup) once it is expired. It takes
 * no damage unless a subclass says otherwise.
 */
public abstract class BaseEntity {

	/**
	 * Location and velocity are final and returned live, so callers move the entity by changing
	 * them in place.
	 */
	private final Vector2f location = new Vector2f();
	private final Vector2f velocity = new Vector2f();
	private float facing = 0f;
	private int owner = 100;
	private CollisionClass collisionClass = CollisionClass.NONE;

	public abstract void init();

	public abstract void advance(float amount);

	public abstract void render(CombatEngineLayers layer, CombatViewport viewport);

	public abstract EnumSet<CombatEngineLayers> getActiveLayers();

	public abstract boolean isExpired();

	public abstract void cleanup();

	/**
	 * Both overloads return null, meaning no damage was taken; a damageable subclass overrides the
	 * one its callers use.
	 */
	public ApplyDamageResultImpl applyDamage(Vector2f point, CombatDamage.Info damage, boolean ignoreArmor, float armorBonus, Object source) {
		return null;
	}

	public ApplyDamageResultImpl applyDamage(Vector2f point, DamageContext context, boolean shieldHit, float damageMult, Object source) {
		return null;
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

	public float getCollisionRadius() {
		// Zero unless overridden, so distance checks that add the radius treat the entity as a
		// point.
		return 0f;
	}

	/** Its side; 100 for none. */
	public int getOwner() {
		return owner;
	}

	public CollisionClass getCollisionClass() {
		return collisionClass;
	}

	public void setCollisionClass(CollisionClass collisionClass) {
		this.collisionClass = collisionClass;
	}
}
