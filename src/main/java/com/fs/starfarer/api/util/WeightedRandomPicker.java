/*
 * Keeps items and weights in parallel lists at the same index, with a running total that add,
 * remove and clear keep in step. pick walks the lists, adding up weights until the sum passes a
 * random point in [0, total). Duplicate items are allowed, and each one counts separately.
 */
package com.fs.starfarer.api.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Picks items at random, each with the chance of its weight over the total.
 */
public class WeightedRandomPicker<T> {

	/**
	 * items.get(i) has the weight weights.get(i), so every change to one list must be matched in
	 * the other list and in total.
	 */
	private final List<T> items = new ArrayList<T>();
	private final List<Float> weights = new ArrayList<Float>();
	private float total = 0f;

	public void add(T item) {
		add(item, 1f);
	}

	public void add(T item, float weight) {
		items.add(item);
		weights.add(weight);
		total += weight;
	}

	public void remove(T item) {
		int index = items.indexOf(item);
		if (index < 0) return;
		// Only the first equal entry is removed, and its weight comes off the total.
		total -= weights.remove(index);
		items.remove(index);
	}

	public void clear() {
		items.clear();
		weights.clear();
		total = 0f;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public List<T> getItems() {
		// This is the live list: adding or removing through it leaves weights and total out of
		// step.
		return items;
	}

	public float getWeight(T item) {
		int index = items.indexOf(item);
		// Gives the weight of the first equal entry only, or 0 if the item is absent.
		return index < 0 ? 0f : weights.get(index);
	}

	public float getTotal() {
		return total;
	}

	/** A random item by weight, or null when there is none. */
	public T pick() {
		return pick(null);
	}

	/** As pick(), drawing from the given source (Math.random() when null). */
	public T pick(Random source) {
		if (items.isEmpty()) return null;
		// Example: weights 1 and 3 give a total of 4. A draw of 0.5 stops at the first item (sum
		// 1), and a draw of 2.0 stops at the second (sum 4).
		float random = (float) ((source == null ? Math.random() : source.nextDouble()) * total);
		float sum = 0f;
		for (int i = 0; i < items.size(); i++) {
			sum += weights.get(i);
			if (random < sum) return items.get(i);
		}
		// Reached only when rounding puts the draw at or past the final sum, in which case the
		// last item is returned.
		return items.get(items.size() - 1);
	}

	public T pickAndRemove() {
		T item = pick();
		// Removes the first entry equal to the picked item.
		if (item != null) remove(item);
		return item;
	}
}
