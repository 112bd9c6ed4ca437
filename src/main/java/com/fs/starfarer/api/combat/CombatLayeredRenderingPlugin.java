/*
 * Interface for a custom drawable on the combat field. BaseBattleObjectiveEffect's renderer is
 * one: it moves its entity onto the objective in init, never expires, and draws only in the layer
 * below ships.
 */
package com.fs.starfarer.api.combat;

import java.util.EnumSet;

import com.fs.starfarer.combat.CombatViewport;

/**
 * Something a plugin puts on the combat field to draw in some of its layers. The engine wraps it
 * in an entity, calls init with that entity, advances it each frame and removes it once expired.
 */
public interface CombatLayeredRenderingPlugin {
	void init(CombatEntityAPI entity);
	void cleanup();
	boolean isExpired();
	void advance(float amount);
	EnumSet<CombatEngineLayers> getActiveLayers();
	/** How far from its entity's location it draws. */
	float getRenderRadius();
	void render(CombatEngineLayers layer, CombatViewport viewport);
}
