/*
 * Static helpers that send java.awt.Color values to GL and derive new colours from existing ones.
 * Every helper that returns a colour makes a new Color. All the alpha helpers go through setAlpha,
 * which clamps to 0..255.
 */
package com.fs.graphics.util;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * Colour helpers for GL drawing.
 */
public class ColorUtil {

	public static void glColor(Color color) {
		// The byte casts keep the low 8 bits, and glColor4ub reads them as unsigned, so 200 stays
		// 200.
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(), (byte) color.getAlpha());
	}

	public static void glColorAlphaMult(Color color, float alphaMult) {
		glColor(scaleAlpha(color, alphaMult));
	}

	/** Same as glColorAlphaMult. */
	public static void setGlColor(Color color, float alphaMult) {
		glColorAlphaMult(color, alphaMult);
	}

	/** Same as glColorAlphaMult. */
	public static void applyTint(Color color, float alphaMult) {
		glColorAlphaMult(color, alphaMult);
	}

	public static Color scaleAlpha(Color color, float mult) {
		// Truncates: alpha 255 times 0.5 gives 127. A mult above 1 is capped at 255 by setAlpha.
		return setAlpha(color, (int) (color.getAlpha() * mult));
	}

	/** The colour with its alpha scaled by brightness. */
	public static Color fadeColor(Color color, float brightness) {
		return scaleAlpha(color, brightness);
	}

	/** From c1 at 0 to c2 at 1, every channel alpha included. */
	public static Color blend(Color c1, Color c2, float amount) {
		// Clamped, so an amount of 2 gives c2. A red channel going from 0 to 200 at 0.25 gives 50.
		amount = Math.max(0f, Math.min(1f, amount));
		return new Color((int) (c1.getRed() + (c2.getRed() - c1.getRed()) * amount),
				(int) (c1.getGreen() + (c2.getGreen() - c1.getGreen()) * amount),
				(int) (c1.getBlue() + (c2.getBlue() - c1.getBlue()) * amount),
				(int) (c1.getAlpha() + (c2.getAlpha() - c1.getAlpha()) * amount));
	}

	/** The red, green and blue scaled by mult (kept within 0 to 255); alpha stays. */
	public static Color scaleColor(Color color, float mult) {
		// A channel of 200 times 1.5 is capped at 255. A negative mult gives a negative channel,
		// which Color rejects with an IllegalArgumentException.
		return new Color(Math.min(255, (int) (color.getRed() * mult)), Math.min(255, (int) (color.getGreen() * mult)),
				Math.min(255, (int) (color.getBlue() * mult)), color.getAlpha());
	}

	public static Color withAlpha(Color color, int alpha) {
		return setAlpha(color, alpha);
	}

	public static Color setAlpha(Color color, int alpha) {
		alpha = Math.max(0, Math.min(255, alpha));
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}

	/** Same as glColor. */
	public static void setColor(Color color) {
		glColor(color);
	}
}
