/*
 * Drives ongoing malfunctions for a ship. Each advance may disable one random working component
 * and counts down an explosion timer; once the timer reaches zero, every later advance applies
 * high-explosive damage at the ship's own location. The timer starts at 20% of max hitpoints and
 * falls by a tenth of that start per unit of damageTimeMult, so without extra decreases it runs
 * out after 10 units; e.g. 1000 hitpoints gives timer 200 and rate 20. decreaseExplosionTimer lets
 * other code shorten the countdown.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.combat.CombatDamage.Info;
import com.fs.starfarer.combat.entities.ship.ComponentHealthTracker;
import com.fs.starfarer.combat.entities.ship.ShipEngineController.ShipEngine;
import com.fs.starfarer.combat.entities.ship.modules.ShipModule;
import com.fs.starfarer.util.IntervalTracker;

public class ShipMalfunction {

	/** Ship for which this malfunction instance is handling malfunctions. */
	private Ship ship;
	/** Timer that triggers an explosion on the ship once it runs out. */
	private float explosionTimer = 0;
	/** Rate at which the explosion timer decreases. */
	private float explosionRate = 0;
	/** Interval between disabling random components. */
	private IntervalTracker disableInterval = new IntervalTracker(0.5f, 1.5f);
	
	
	public ShipMalfunction(Ship ship) {		
		this.ship = ship;
		this.explosionTimer = ship.getMaxHitpoints() * 0.2f;
		this.explosionRate = explosionTimer * 0.1f;
	}
	
	public void advance(float damageTimeMult) {
		disableInterval.advance(damageTimeMult);
		if (disableInterval.intervalElapsed()) {
			disableRandomComponent();
		}
		
		explosionTimer -= explosionRate * damageTimeMult;		
		// Nothing resets the timer, so once it is due the damage repeats on every call.
		if(isExplosionDue()) {
			Info damage = new Info(1f, false, DamageType.HIGH_EXPLOSIVE);
			ship.applyDamageInner(ship.getLocation(), damage, false, true, damageTimeMult, ship);
		}
	}
	
	public void refreshStationSlot() {
		ship.getStationSlot();
	}
	
	/**
	 * Candidates are engines and modules that are neither disabled nor undamageable, leaving out
	 * modules in decorative slots; a null pick is ignored.
	 */
	private void disableRandomComponent() {
		WeightedRandomPicker picker = new WeightedRandomPicker();
		for(ShipEngine engine : ship.getEngineController().getEngines()) {
			if(engine.isDisabled() || !engine.isDamageable()) continue;
			picker.add(engine);
		}
		
		for(ShipModule module : ship.getModules()) {
			if(module.isDisabled() || !module.isDamageable() ||
					module.getSlot() != null && module.getSlot().isDecorative()) continue;
			picker.add(module);			
		}
		
		ComponentHealthTracker.DamageableComponent component = (ComponentHealthTracker.DamageableComponent)picker.pick();
		if(component != null) {
			component.disable(true);
		}
	}
	
	public void decreaseExplosionTimer(float amount) {
		this.explosionTimer -= amount;
	}
	
	/**
	 * Also true at exactly zero.
	 */
	public boolean isExplosionDue() {
		if(explosionTimer <= 0f) {
			return true;
		}
		
		return false;
	}

	
}
