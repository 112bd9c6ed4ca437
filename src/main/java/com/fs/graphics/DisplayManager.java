/*
 * Provides one shared, lazily created instance that asks LWJGL for the display modes the hardware
 * offers and returns them as a list.
 */
package com.fs.graphics;

import java.util.Arrays;
import java.util.List;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * The display's modes, as LWJGL reports them.
 */
public class DisplayManager {

	private static DisplayManager instance;

	public static synchronized DisplayManager getInstance() {
		if (instance == null) instance = new DisplayManager();
		return instance;
	}

	public List<DisplayMode> getDisplayModes() {
		try {
			// The list is a fixed-size view over LWJGL's array. A failed query is rethrown as an
			// unchecked exception with the LWJGL error as its cause.
			return Arrays.asList(Display.getAvailableDisplayModes());
		} catch (LWJGLException e) {
			throw new RuntimeException("Unable to list display modes", e);
		}
	}
}
