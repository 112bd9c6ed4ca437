/*
 * Wraps a TextRenderer with word wrap turned off and keeps the position and alpha the label is
 * drawn with.
 */
package com.fs.graphics.text;

import java.awt.Color;

/**
 * One line of text at a location, in a bitmap font.
 */
public class TextLabel {

	private final TextRenderer renderer;
	private float x;
	private float y;
	private float alpha = 1f;

	public TextLabel(String text, String fontName) {
		renderer = new TextRenderer(fontName, text);
		// Only newlines break lines, and the box keeps its unbounded default size, so no text is
		// cut.
		renderer.setWordWrap(false);
	}

	public void setText(String text) {
		renderer.setText(text);
	}

	public String getText() {
		return renderer.getText();
	}

	public void setColor(Color color) {
		renderer.setColor(color);
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/** The label's top left corner. */
	public void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * render only stores the alpha and renderAt then reads it, so the two calls must come in this
	 * order.
	 */
	public void render() {
		renderer.render(alpha);
		renderer.renderAt(x, y);
	}
}
