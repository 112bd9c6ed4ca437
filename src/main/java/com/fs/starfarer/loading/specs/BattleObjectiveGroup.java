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
	public WeightedItem pickDifferent(WeightedItem item) {
		if (picker.getItems().size() <= 1) return picker.pick();
		
		WeightedItem picked = null;
		while ((picked = picker.pick()) != null) {
			// Compared by reference, so an equal but separate item can still be returned; the loop
			// keeps picking until some other item comes up.
			if (picked == item) continue;
			return picked;
		}
		return null;
	}
	
	public void add(WeightedItem item) {
		picker.add(item, item.getWeight());
	}
	
	public String getId() {
		return id;
	}
	public WeightedRandomPicker<WeightedItem> getPicker() {
		return picker;
	}

	
}
