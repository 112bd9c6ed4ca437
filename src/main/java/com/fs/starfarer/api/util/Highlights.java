/*
 * Pairs parts of a text with colours by index, so text[i] is drawn in colors[i]. The arrays are
 * held and returned as given, so changing them changes the highlights.
 */
package com.fs.starfarer.api.util;

import java.awt.Color;

/** Parts of a text and the colours they are drawn in, by index. */
public class Highlights {

	private final String [] text;
	private final Color [] colors;

	public Highlights(String [] text, Color [] colors) {
		this.text = text;
		this.colors = colors;
	}

	public String [] getText() {
		return text;
	}

	public Color [] getColors() {
		return colors;
	}
}
