package com.fs.starfarer.renderers;

import java.awt.Color;

/**
 * Colours of the shapes the renderers fill.
 */
public class ShapeStyles {
	/** The alpha a mask pass writes outside its shape: nothing shows there. */
	public static final Color MASK_BACKGROUND = new Color(0, 0, 0, 0);
}
