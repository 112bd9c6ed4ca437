/*
 * Wraps a CombatLayeredRenderingPlugin as a combat entity with collision class NONE, whose
 * applyDamage does nothing and returns null. init, advance, render, getActiveLayers, isExpired and
 * cleanup are forwarded to the plugin, and init hands this entity to the plugin.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.CombatLayeredRenderingPlugin;
import com.fs.starfarer.combat.CombatDamage.Info;
import com.fs.starfarer.combat.CombatDamage.Source;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.ship.ApplyDamageResultImpl;

import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

public class CustomCombatEntity extends BaseEntity implements CombatEntityAPI {

    private CombatLayeredRenderingPlugin plugin;

    @Override
    public ApplyDamageResultImpl applyDamage(Vector2f where, Info damage, boolean ignoreArmor, float armorBonus, Object doNotUseExceptForTogglingDamageSFXEtc) {
        return null;
    }

    public Source getSource() {
        return null;
    }

    /**
     * The plugin must be non-null, since every forwarded call dereferences it.
     */
    public CustomCombatEntity(CombatLayeredRenderingPlugin plugin) {
        this.plugin = plugin;
        setCollisionClass(CollisionClass.NONE);
    }

    public CombatLayeredRenderingPlugin getPlugin() {
    	return plugin;
	}

    @Override
    public void cleanup() {
        plugin.cleanup();
    }

    @Override
    public EnumSet<CombatEngineLayers> getActiveLayers() {
        return plugin.getActiveLayers();
    }

    @Override
    public void init() {
        plugin.init(this);
    }



    @Override
    public void render(CombatEngineLayers layer, CombatViewport viewport) {
    	
    	// Culls drawing when the entity's location is not within the plugin's render radius of the
    	// viewport.
    	if (!viewport.isNearViewport(getLocation(), plugin.getRenderRadius())) return;
    	
        plugin.render(layer, viewport);
    }

    @Override
    public boolean isExpired() {
        return plugin.isExpired();
    }

    @Override
    public void advance(float amount) {
        plugin.advance(amount);
    }

}
