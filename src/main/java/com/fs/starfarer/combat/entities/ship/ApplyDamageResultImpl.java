/*
 * Holds the outcome of applying one hit: the damage that went to hull, armour, shields and EMP,
 * the damage type, a DPS flag and any damaged components. Everything is read and written through
 * plain getters and setters, with no checks and no derived values.
 */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

import java.util.List;

public class ApplyDamageResultImpl implements ApplyDamageResultAPI {
    private DamageType type = DamageType.OTHER;
    /**
     * All amounts start at 0 and are stored exactly as given, negative values included;
     * overMaxDamageToShields and empDamage are set only through their setters.
     */
    private float damageToHull, totalDamageToArmor, damageToPrimaryArmorCell, damageToShields, overMaxDamageToShields, empDamage;
    private boolean dps;
    /**
     * Stays null unless setAffectedComponents is called; the getter returns the stored list
     * itself, so callers must handle null and share any changes.
     */
    private List<ComponentDamage.DamagedComponent> affectedComponents = null;

    public ApplyDamageResultImpl() {
    }

    /**
     * The parameters put damageToPrimaryArmorCell before totalDamageToArmor, the reverse of the
     * field order; swapping the two arguments compiles without error because both are floats.
     */
    public ApplyDamageResultImpl(DamageType type, float damageToHull, float damageToPrimaryArmorCell, float totalDamageToArmor, float damageToShields) {
        this.type = type;
        this.damageToHull = damageToHull;
        this.totalDamageToArmor = totalDamageToArmor;
        this.damageToPrimaryArmorCell = damageToPrimaryArmorCell;
        this.damageToShields = damageToShields;
    }
    
    public boolean isDps() {
        return dps;
    }
    
    public void setDps(boolean dps) {
        this.dps = dps;
    }
    
    public List<ComponentDamage.DamagedComponent> getAffectedComponents() {
        return affectedComponents;
    }

    public void setAffectedComponents(List<ComponentDamage.DamagedComponent> affectedComponents) {
        this.affectedComponents = affectedComponents;
    }

    public float getDamageToHull() {
        return damageToHull;
    }

    public float getTotalDamageToArmor() {
        return totalDamageToArmor;
    }

    public float getDamageToPrimaryArmorCell() {
        return damageToPrimaryArmorCell;
    }

    public float getDamageToShields() {
        return damageToShields;
    }

    public void setDamageToHull(float damageToHull) {
        this.damageToHull = damageToHull;
    }

    public void setTotalDamageToArmor(float totalDamageToArmor) {
        this.totalDamageToArmor = totalDamageToArmor;
    }

    public void setDamageToPrimaryArmorCell(float damageToPrimaryArmorCell) {
        this.damageToPrimaryArmorCell = damageToPrimaryArmorCell;
    }

    public void setDamageToShields(float damageToShields) {
        this.damageToShields = damageToShields;
    }

    public float getEmpDamage() {
        return empDamage;
    }

    public void setEmpDamage(float empDamage) {
        this.empDamage = empDamage;
    }

    public DamageType getType() {
        return type;
    }

    public void setType(DamageType type) {
        this.type = type;
    }

    public float getOverMaxDamageToShields() {
        return overMaxDamageToShields;
    }

    public void setOverMaxDamageToShields(float overMaxDamageToShields) {
        this.overMaxDamageToShields = overMaxDamageToShields;
    }
}
