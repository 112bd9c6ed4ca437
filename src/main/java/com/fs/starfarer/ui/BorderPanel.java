/*
 * Draws a rectangle's outline as four one-unit strips in a settable colour, blended at a given
 * alpha.
 */
package com.fs.starfarer.ui;

import java.awt.Color;

import com.fs.starfarer.Colors;
import com.fs.starfarer.renderers.ShapeRenderer;

/** A one-unit outline of a box, in the interface colour; the style's name is kept for its owner. */
public class BorderPanel {

	private final String style;
	private final float width;
	private final float height;
	private Color color = Colors.DEFAULT;

	public BorderPanel(String style, float width, float height) {
		this.style = style;
		this.width = width;
		this.height = height;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/** Draws the outline with its lower left corner at x, y. */
	public void draw(float x, float y, float alpha) {
		// All four strips lie inside the box. A box 100 wide at x 0 has its right strip at x 99,
		// and the top strip sits at y + height - 1.
		ShapeRenderer.fillRectBlend(x, y, width, 1f, color, alpha, false);
		ShapeRenderer.fillRectBlend(x, y + height - 1f, width, 1f, color, alpha, false);
		ShapeRenderer.fillRectBlend(x, y, 1f, height, color, alpha, false);
		ShapeRenderer.fillRectBlend(x + width - 1f, y, 1f, height, color, alpha, false);
	}
}
