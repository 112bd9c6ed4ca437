/*
 * Keeps a base value and, for each kind of modifier, one value per source. A second modify call
 * from the same source replaces its earlier value, and unmodify drops that source from all three
 * kinds.
 */
package com.fs.starfarer.combat.entities.ship;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A value with modifiers by source: flat ones add, percent ones add up and apply to the base,
 * mults multiply. Effective = (base + flat) * (1 + percent / 100) * mult.
 */
public class MutableStat {

	private float base;
	private final Map<String, Float> flat = new LinkedHashMap<String, Float>();
	private final Map<String, Float> percent = new LinkedHashMap<String, Float>();
	private final Map<String, Float> mult = new LinkedHashMap<String, Float>();

	public MutableStat(float base) {
		this.base = base;
	}

	public void modifyFlat(String source, float value) {
		flat.put(source, value);
	}

	public void modifyPercent(String source, float value) {
		percent.put(source, value);
	}

	public void modifyMult(String source, float value) {
		mult.put(source, value);
	}

	public void unmodify(String source) {
		flat.remove(source);
		percent.remove(source);
		mult.remove(source);
	}

	public float getBaseValue() {
		return base;
	}

	public void setBaseValue(float base) {
		this.base = base;
	}

	public float computeEffective(float baseValue) {
		float f = 0f;
		for (float v : flat.values()) f += v;
		float p = 0f;
		for (float v : percent.values()) p += v;
		float m = 1f;
		for (float v : mult.values()) m *= v;
		// For example, base 100, flat 20, percents 10 and 15, and mult 0.5 give 120 * 1.25 * 0.5 =
		// 75; with no modifiers the base comes back unchanged.
		return (baseValue + f) * (1f + p / 100f) * m;
	}

	public float getModifiedValue() {
		return computeEffective(base);
	}
}
