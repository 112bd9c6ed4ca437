package com.fs.graphics.util;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * Colour helpers for GL drawing.
 */
public class ColorUtil {

	public static void glColor(Color color) {
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) color.getAlpha());
	}

	public static void glColorAlphaMult(Color color, float alphaMult) {
		glColor(scaleAlpha(color, alphaMult));
	}

	public static Color scaleAlpha(Color color, float mult) {
		return setAlpha(color, (int) (color.getAlpha() * mult));
	}

	public static Color withAlpha(Color color, int alpha) {
		return setAlpha(color, alpha);
	}

	public static Color setAlpha(Color color, int alpha) {
		alpha = Math.max(0, Math.min(255, alpha));
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}
}
