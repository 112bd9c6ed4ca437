/*
 * A panel that makes tooltip elements and places them. createUIElement builds an element of the
 * given size, and addUIElement adds it and returns its position.
 */
package com.fs.starfarer.api.ui;

/** A panel that holds tooltips. */
public interface CustomPanelAPI {
	TooltipMakerAPI createUIElement(float width, float height, boolean withScroller);
	/**
	 * The returned PositionAPI is how the element is placed, for example with inTL.
	 */
	PositionAPI addUIElement(TooltipMakerAPI element);
}
