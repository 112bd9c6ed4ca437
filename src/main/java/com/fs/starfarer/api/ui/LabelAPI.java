/*
 * The paragraph that a tooltip's addPara returns; parts of its text can be drawn in a highlight
 * colour.
 */
package com.fs.starfarer.api.ui;

import java.awt.Color;

/** A paragraph of a tooltip. */
public interface LabelAPI {
	/**
	 * The colour that highlightLast draws its text in.
	 */
	void setHighlightColor(Color color);
	/** Draws the last occurrence of the text in the highlight colour. */
	void highlightLast(String text);
}
