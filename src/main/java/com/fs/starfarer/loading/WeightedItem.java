/*
 * An immutable pair of an id and a float weight, as battle objective groups store them.
 */
package com.fs.starfarer.loading;

/** An id with the weight it is picked by. */
public class WeightedItem {

	private final String id;
	private final float weight;

	public WeightedItem(String id, float weight) {
		this.id = id;
		this.weight = weight;
	}

	public String getId() {
		return id;
	}

	public float getWeight() {
		return weight;
	}
}
