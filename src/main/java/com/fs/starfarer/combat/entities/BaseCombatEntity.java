/*
 * Holds a beam-like entity's shared state: two end points, its damage info, the firing ship, and
 * an expired flag that can only be turned on. Its lifecycle and damage hooks do nothing here, so a
 * subclass overrides the ones it needs.
 */
package com.fs.starfarer.combat.entities;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.CombatDamage;
import com.fs.starfarer.combat.damage.DamageTarget;
import com.fs.starfarer.combat.entities.ship.ApplyDamageResultImpl;

/**
 * Something a ship puts on the combat field that reaches from one point to another and deals
 * damage (a beam): its ends, its damage, the ship it came from, and whether it is done.
 */
public class BaseCombatEntity {

	/**
	 * The end vectors are final and handed out live, so callers move the ends by setting them in
	 * place rather than replacing them.
	 */
	private final Vector2f from = new Vector2f();
	private final Vector2f to = new Vector2f();
	/**
	 * Starts with zero damage until setDamageInfo supplies real damage.
	 */
	private CombatDamage.Info damageInfo = new CombatDamage.Info(0f, false, null);
	private Ship sourceShip;
	private boolean expired = false;

	public void advance(float seconds) {
	}

	/** Lets go of what it holds, once it is off the field. */
	public void cleanup() {
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired() {
		expired = true;
	}

	/** Told after its damage hit a target at the point. */
	public void notifyDealtDamage(Vector2f point, ApplyDamageResultImpl result, DamageTarget target) {
	}

	/** Told when a target cut it short: it now ends at to. */
	public void wasShortened(Vector2f from, Vector2f to, DamageTarget target) {
	}

	public Vector2f getFrom() {
		return from;
	}

	public Vector2f getTo() {
		return to;
	}

	public CombatDamage.Info getDamageInfo() {
		return damageInfo;
	}

	public void setDamageInfo(CombatDamage.Info damageInfo) {
		this.damageInfo = damageInfo;
	}

	public Ship getSourceShip() {
		return sourceShip;
	}

	public void setSourceShip(Ship sourceShip) {
		this.sourceShip = sourceShip;
	}
}
