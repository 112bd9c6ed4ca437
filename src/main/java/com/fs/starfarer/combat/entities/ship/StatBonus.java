/*
 * A MutableStat whose base is always zero, set by its only constructor.
 */
package com.fs.starfarer.combat.entities.ship;

/**
 * A bonus applied to a value that belongs to someone else (a range, a damage): a MutableStat
 * without a base of its own.
 */
public class StatBonus extends MutableStat {

	public StatBonus() {
		super(0f);
	}
}
