/*
 * Tracks the health of one ship weapon or engine, rolling random malfunctions and regenerating
 * health over time. applyDamage lowers health and restarts the repair delay; advance, run each
 * frame, checks the malfunction interval and then repairs. disable drops the component to DISABLED
 * at zero health, with sounds on the first change. Repair up to maxHealth, or resetHealth, makes
 * it ACTIVE again. A critical disable sets a flag that makes advance return at once from then on.
 */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.Colors;
import com.fs.starfarer.String.SoundPlayer;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.SlotSpec;
import com.fs.starfarer.loading.specs.SoundSpec;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.IntervalTracker;

import org.lwjgl.util.vector.Vector2f;

public class ComponentHealthTracker {
    /**
     * Seconds since the last hit before an active component starts repairing, unless the ship's
     * can_repair_modules_under_fire value is above 0.
     */
    public static final float REPAIR_DELAY = 5f;
    public enum ComponentState {
        ACTIVE,
        DISABLED
    }
    private float maxHealth, health, repairRate;

    private ComponentState state = ComponentState.ACTIVE;
    private float timeSinceHit = 0f;
    private IntervalTracker malfunctionTimer = new IntervalTracker(0.5f, 1.5f);
    private WeaponEntity weapon = null;
    private Ship ship = null;
    private ShipEngineController.ShipEngine engine = null;
    private SoundSpec soundSpec;
    private boolean criticalMalfunction = false;
    private boolean criticallyDisabled = false;
    
    /**
     * repairRate is health per second: 500 health over 10 seconds repairs 50 per second.
     */
    public ComponentHealthTracker(float baseHealth, float baseRepairTime, ShipEngineController.ShipEngine engine, Ship ship) {
        this.engine = engine;
        this.maxHealth = baseHealth;
        this.repairRate = baseHealth / baseRepairTime;
        this.health = baseHealth;
        this.ship = ship;
        soundSpec = SpecStore.getSpec(SoundSpec.class, ship.getHullStyle().getId());
    }
    
    /**
     * E.g. a MEDIUM hardpoint starts at 250, is doubled to 500 and doubled again to 1000, with a
     * 20-second repair. The weapon health bonus applies before the rate is taken, giving 50 per
     * second with no bonus. Any other size keeps 1, doubled to 2.
     */
    public ComponentHealthTracker(WeaponEntity weapon, Ship ship) {
    	this.weapon = weapon;
    	this.ship = ship;
        float baseHealth = 1f;
        float baseRepairTime = 1f;
        soundSpec = SpecStore.getSpec(SoundSpec.class, ship.getHullStyle().getId());
        
        switch (weapon.getSize()) {
        case SMALL:
        	baseHealth = 125f;
        	baseRepairTime = 10f;
        	break;
        case MEDIUM:
        	baseHealth = 250f;
        	baseRepairTime = 15f;
        	break;
        case LARGE:
        	baseHealth = 400f;
        	baseRepairTime = 20f;
        	break;
        }
        
        baseHealth *= 2f;
        
        if (weapon.getSlot().getSlotType() == SlotSpec.SlotType.HARDPOINT) {
        	baseHealth *= 2f;
        	baseRepairTime += 5f;
        }
        
        
        float effectiveHealth = ship.getStats().getWeaponHealthBonus().computeEffective(baseHealth);
        maxHealth = effectiveHealth;
    	repairRate = maxHealth / baseRepairTime;
    	health = maxHealth;
    }
    
    public void setRepairRate(float baseRepairTime) {
    	this.repairRate = maxHealth / baseRepairTime;
    }
    
    public void update(float elapsedSeconds, boolean canRepair) {
    	advance(elapsedSeconds, canRepair, false);
    }
    
    public boolean isCriticallyDisabled() {
		return criticallyDisabled;
	}

	public boolean isCriticalMalfunction() {
		return criticalMalfunction;
	}

	/**
	 * forceMalfunction runs the timer 2.5 times faster and, like zero health, disables the
	 * component whenever an interval elapses; repair runs after the roll either way.
	 */
	public void advance(float elapsedSeconds, boolean canRepair, boolean forceMalfunction) {
    	if (criticallyDisabled) return;
    	
    	canRepair &= !criticallyDisabled;

    	malfunctionTimer.advance(forceMalfunction ? elapsedSeconds * 2.5f : elapsedSeconds);
    	if (malfunctionTimer.intervalElapsed()) {
    		if (health <= 0 || forceMalfunction) {
    			criticalMalfunction = false;
    			disable();
    		} else {
    			
    			float mult = 0f;
    			// Only a firing weapon can malfunction, or an engine used last frame with the
    			// travel drive off and its controls unlocked or in a simulation; an engine with
    			// its system active never does.
    			if (weapon != null && weapon.isFiring()) {
    				mult = ship.getStats().getWeaponMalfunctionChance().getModifiedValue();
    			} else if (weapon == null && ship.getEngineController().wasEngineUsedLastFrame() &&
    					(ship.getTravelDrive() == null || !ship.getTravelDrive().isOn()) &&
    					(!ship.controlsLocked() || CombatEngine.getInstance().isSimulation())) {
    				mult = ship.getStats().getEngineMalfunctionChance().getModifiedValue();
    			}
    			
    			if (engine != null && engine.isSystemActivated()) {
    				mult = 0;
    			}
    			if (mult > 0 && (float) Math.random() < mult) {
    				float critMalMult = ship.getStats().getCriticalMalfunctionChance().getModifiedValue();
    				// Set before the severity roll, so it stays true after a plain disable too;
    				// only a zero-health or forced disable clears it.
    				criticalMalfunction = true;
    				boolean permanent = false;
    				boolean major = false;
    				// A second roll against the critical chance passes the component to the ship's
    				// critical malfunction handling, with the settings deciding whether it is
    				// permanent; otherwise it is simply disabled.
    				if ((float) Math.random() < critMalMult) {
    					Object source = weapon;
    					if (source == null) source = engine;
    					permanent = StarfarerSettings.getInstance().isOkToPermanentlyDisable(ship, source);
    					major = true;
    				}
    				if (major) {
    					if (weapon != null) {
    						ship.applyCriticalMalfunction(weapon, permanent);
    					} else if (engine != null) {
    						ship.applyCriticalMalfunction(engine, permanent);
    					}
    				} else {
    					disable();
    				}
    			}
    		}
    	}
    	
        timeSinceHit += elapsedSeconds;
        
        // A full component with a positive rate stops here; otherwise the repair step still runs.
        if (health >= maxHealth && repairRate > 0) {
            return;
        }
        
        float effectiveAdvance;
        if (weapon != null) {
        	// Repair-time multipliers divide the elapsed time: a multiplier of 2 makes 1 second
        	// count as 0.5.
        	effectiveAdvance = elapsedSeconds / ship.getStats().getCombatWeaponRepairTimeMult().getModifiedValue();
        } else {
        	effectiveAdvance = elapsedSeconds / ship.getStats().getCombatEngineRepairTimeMult().getModifiedValue();
        }
        
        if (state == ComponentState.ACTIVE) {
        	boolean canRepairNow = (ship != null && 
        							ship.getStats().getDynamic().getValue("can_repair_modules_under_fire", 0f) > 0f);
        	// An active component at zero health loses the under-fire bypass and must wait out
        	// REPAIR_DELAY.
        	if (health <= 0) canRepairNow = false;
            if (canRepairNow || timeSinceHit > REPAIR_DELAY) {
            	if (canRepair) {
            		this.health += effectiveAdvance * repairRate;
            	}
            }
        } else if (state == ComponentState.DISABLED) {
        	// Disabled components repair without the delay and become ACTIVE only on reaching
        	// maxHealth; the clamp below caps any overshoot.
        	if (canRepair) {
        		this.health += effectiveAdvance * repairRate;
        		if (this.health >= maxHealth) {
        			state = ComponentState.ACTIVE;
                }
        	}
        }
        
        if (this.health > maxHealth) {
            this.health = maxHealth;
        }
    }
    
    public void resetHealth() {
    	this.health = maxHealth;
    	state = ComponentState.ACTIVE;
    }

    /**
     * Ignores multipliers and delays: 1000 max, 400 now and 50 per second gives 12 seconds.
     */
    public float getTimeToRepair() {
    	if (repairRate <= 0) return Float.MAX_VALUE;
        return Math.max(0, maxHealth - health) / repairRate;
    }

    public void disable() {
    	disable(false);
    }
    /**
     * Decorative slots are never disabled. The critical flag is sticky, and sounds and notices
     * fire only when the component leaves ACTIVE; an already disabled component just stays at zero
     * health.
     */
    public void disable(boolean critical) {
    	if (weapon != null && weapon.getSlot().isDecorative()) return;
    	criticallyDisabled |= critical;
        if (state == ComponentState.ACTIVE && weapon != null && ship != null) {
            String soundId = null;
            switch (weapon.getSize()) {
                case SMALL:
                    soundId = "disabled_small";
                    if (critical) soundId = "disabled_small_crit";
                    break;
                case MEDIUM:
                    soundId = "disabled_medium";
                    if (critical) soundId = "disabled_medium_crit";
                    break;
                case LARGE:
                    soundId = "disabled_large";
                    if (critical) soundId = "disabled_large_crit";
                    break;
            }
            if (soundId != null) {
                SoundPlayer.play(soundId, 1f, 1f, ship.getLocation(), ship.getVelocity());
            }
            ship.notifyWeaponDisabled(weapon);
        } else if (state == ComponentState.ACTIVE && ship != null) {
        	// while the ship system is active, skip the effects if every other engine is already out
        	if (ship.getEngineController().getEngineGlow().isEnabled() && ship.getSystem() != null && ship.getSystem().isActive()) {
        		// If every other engine is system-activated or disabled, this returns before the
        		// state change, leaving this engine ACTIVE with its health unchanged.
        		boolean all = true;
        		for (ShipEngineController.ShipEngine curr : ship.getEngineController().getEngines()) {
        			ComponentHealthTracker alt = curr.getHealthTracker();
        			if (alt != this && !curr.isSystemActivated() && !alt.isDisabled()) {
        				all = false;
        				break;
        			}
        		}
        		if (all) return;
        	}

            SoundPlayer.play(soundSpec.getSoundId(ship.getHullStyle(), ship.getHullSize()), 1.5f, 1f, ship.getLocation(), ship.getVelocity());
            
            if (isCriticallyDisabled() && engine != null) {
            	Vector2f loc = engine.getLocation();
            	CombatEngine.getInstance().getFloatingTextManager().addText(loc.x, loc.y + 20, "Critical Malfunction!", 14, Colors.WARNING, ship, null);
            	SoundPlayer.play("engine_disabled", 1f, 1f, ship.getLocation(), ship.getVelocity());
            }
        }

        state = ComponentState.DISABLED;
        health = 0;
    }

    /**
     * Reduces health by the given damage, clamping it at zero, and restarts the repair delay.
     * Does nothing while the component is disabled.
     */
    public void applyDamage(float damage) {
    	if (isDisabled()) return;
        this.health -= damage;
        if (this.health <= 0) {
            this.health = 0;
        }
        this.timeSinceHit = 0;
    }
    
    public float getMaxHealth() {
        return maxHealth;
    }

    public float getHealth() {
        return health;
    }

    public void setHealthValue(float health) {
        this.health = health;
    }

    /**
     * With maxHealth 0 the float division yields NaN or infinity rather than throwing.
     */
    public float getHealthFraction() {
        return health / maxHealth;
    }

    public boolean isAtFullHealth() {
        // Exact comparison: advance clamps repaired health to maxHealth, but values from setHealth
        // must match it exactly.
        return health == maxHealth;
    }

    public boolean isDisabled() {
        return state == ComponentState.DISABLED;
    }

    /**
     * Same as setHealthValue: no clamping, and the state and timeSinceHit are left untouched.
     */
    public void setHealth(float health) {
        this.health = health;
    }

    public enum ComponentType {
        WEAPON,
        ENGINE,
    }

    /**
     * Contract for parts that take damage from a source object and can be disabled, optionally
     * permanently; this tracker does not implement it itself.
     */
    public interface DamageableComponent {

        boolean isDamageable();
        void applyDamage(float damage, Object source);
        ComponentType getComponentType();
        void disable(boolean permanent);
        void disable();
        boolean isDisabled();
        boolean isPermanentlyDisabled();
    }
}
