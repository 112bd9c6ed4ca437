package com.fs.starfarer.api.ui;

/** Where an element sits in its panel. */
public interface PositionAPI {
	/** Offset from the panel's top left corner. */
	PositionAPI inTL(float x, float y);
}
