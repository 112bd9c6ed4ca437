package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.loading.WeightedItem;

public class BattleObjectiveGroup {

	private String id;
	private WeightedRandomPicker<WeightedItem> picker = new WeightedRandomPicker<WeightedItem>();
	public BattleObjectiveGroup(String id) {
		this.id = id;
	}

	public WeightedItem pick() {
		return picker.pick();
	}
	
	// Picks an item other than the given one, unless there is at most one item to pick from.
	public WeightedItem pickDifferent(WeightedItem i) {
		if (picker.getItems().size() <= 1) return picker.pick();
		
		Object o = null;
		while ((o = picker.pick()) != null) {
			// Compared by reference, so an equal but separate item can still be returned; the loop
			// keeps picking until some other item comes up.
			if (o == i) continue;
			return (WeightedItem) o;
		}
		return null;
	}
	
	public void add(WeightedItem i) {
		picker.add(i, i.getWeight());
	}
	
	public String getId() {
		return id;
	}
	public WeightedRandomPicker<WeightedItem> getPicker() {
		return picker;
	}

	
}
