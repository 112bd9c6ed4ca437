/*
 * Collects a missile body's parts (sprite, engine, armour, collision class, mass and engine
 * flames) through setters, after construction with the id. Each setter replaces its value, and
 * addEngineSlot appends in call order.
 */
package com.fs.starfarer.loading.specs;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.api.combat.CollisionClass;

/**
 * The body of a missile.
 */
public class MissileHullSpec {

	private String id;
	private SpriteSpec spriteSpec;
	private EngineSpec engineSpec;
	private ArmorSpec armorSpec;
	private CollisionClass collisionClass;
	private float mass;
	private List<EngineSlot2> engineSlots = new ArrayList<EngineSlot2>();

	public MissileHullSpec(String id) {
		this.id = id;
	}

	public void addEngineSlot(EngineSlot2 slot) {
		// Slots are kept in the order they are added, and the same slot added twice appears twice.
		engineSlots.add(slot);
	}

	public void setSpriteSpec(SpriteSpec spriteSpec) {
		this.spriteSpec = spriteSpec;
	}

	public SpriteSpec getSpriteSpec() {
		return spriteSpec;
	}

	public String getSpriteName() {
		// Delegates to the sprite spec, so setSpriteSpec must have been called first; otherwise
		// this throws NullPointerException.
		return spriteSpec.getSpriteName();
	}

	public EngineSpec getEngineSpec() {
		return engineSpec;
	}

	public void setEngineSpec(EngineSpec engineSpec) {
		this.engineSpec = engineSpec;
	}

	public ArmorSpec getArmorSpec() {
		return armorSpec;
	}

	public void setArmorSpec(ArmorSpec armorSpec) {
		this.armorSpec = armorSpec;
	}

	public void setCollisionClass(CollisionClass collisionClass) {
		this.collisionClass = collisionClass;
	}

	public void setMass(float mass) {
		this.mass = mass;
	}

	public CollisionClass getCollisionClass() {
		return collisionClass;
	}
}
