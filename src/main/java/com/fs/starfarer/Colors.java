/*
 * Holds the opaque colour constants the interface draws with.
 */
package com.fs.starfarer;

import java.awt.Color;

import com.fs.starfarer.api.util.Misc;

/**
 * The game's interface colours.
 */
public class Colors {
	public static final Color FRIEND_COLOR = new Color(90, 220, 90, 255);
	public static final Color FOE_COLOR = new Color(240, 70, 50, 255);
	public static final Color NEUTRAL_COLOR = new Color(200, 200, 200, 255);
	public static final Color ALLY_COLOR = new Color(90, 180, 255, 255);
	public static final Color DEFAULT = new Color(170, 220, 255, 255);
	public static final Color WARNING = new Color(255, 200, 60, 255);
	public static final Color shade = new Color(0, 0, 0, 255);
	/**
	 * Equal in value to DEFAULT but a separate object.
	 */
	public static final Color DEFAULT_TEXT = new Color(170, 220, 255, 255);
	/**
	 * These two are read from Misc when this class initializes, so they take whatever values Misc
	 * holds at that moment.
	 */
	public static final Color HIGHLIGHT = Misc.HIGHLIGHT;
	public static final Color NEGATIVE_HIGHLIGHT = Misc.NEGATIVE_HIGHLIGHT;
	public static final Color gridLineColor = new Color(90, 140, 170, 255);
	/** The selection brackets on the tactical map. */
	public static final Color BRACKET_COLOR = new Color(120, 255, 160, 255);
	/** Same as DEFAULT_TEXT. */
	public static final Color TEXT_COLOR = DEFAULT_TEXT;
}
