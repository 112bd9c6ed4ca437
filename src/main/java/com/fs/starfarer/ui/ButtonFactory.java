/*
 * Builds a FleetButton around a content element and a listener.
 */
package com.fs.starfarer.ui;

/** Makes buttons. */
public class ButtonFactory {

	/** A button the size of its content. */
	public static FleetButton createButton(UIComponent content, FleetButton.ActionListener listener) {
		return new FleetButton(content, listener);
	}
}
