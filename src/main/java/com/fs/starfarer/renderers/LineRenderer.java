/*
 * Draws lines in immediate-mode OpenGL. The tapered, coloured variant emits one untextured quad,
 * the midpoint variant splits the line into two such quads, and the textured variant emits a
 * three-pair quad strip. Each call sets texturing and blending itself and leaves blending enabled,
 * with texturing off after the untextured calls and on after the textured one.
 */
package com.fs.starfarer.renderers;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

import com.fs.graphics.Texture;

/**
 * Draws untextured lines as quads of a width that runs from the start to the end.
 */
public class LineRenderer {

	/**
	 * A line from (x1, y1) to (x2, y2), startWidth wide at its start and endWidth at its end; the
	 * middle width is used at its midpoint.
	 */
	public static void drawLine(float x1, float y1, float x2, float y2, float alpha, Color color,
			float startWidth, float midWidth, float endWidth, boolean additive) {
		// Each half gets its own taper, so the width changes linearly from start to middle and
		// again from middle to end.
		float mx = (x1 + x2) / 2f;
		float my = (y1 + y2) / 2f;
		drawLine(x1, y1, mx, my, startWidth, midWidth, color, color, alpha, additive);
		drawLine(mx, my, x2, y2, midWidth, endWidth, color, color, alpha, additive);
	}

	/**
	 * A line from (x1, y1) to (x2, y2), startWidth wide at its start and endWidth at its end,
	 * its colour running from startColor to endColor.
	 */
	public static void drawLine(float x1, float y1, float x2, float y2, float startWidth, float endWidth,
			Color startColor, Color endColor, float alpha, boolean additive) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		// A zero-length line has no direction to build a normal from, so it returns before
		// touching GL state.
		if (length <= 0) return;
		// The unit normal is halved, so multiplying by a width puts half of it on each side. (0,
		// 0) to (10, 0) at width 4 gives corners at y = 2 and y = -2.
		float nx = -dy / length / 2f;
		float ny = dx / length / 2f;
		float a = Math.max(0f, Math.min(1f, alpha));
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, additive ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glBegin(GL11.GL_QUADS);
		// glColor4ub reads its bytes as unsigned, so channel values up to 255 survive the signed
		// casts. The alpha is the colour's own alpha times the clamped alpha.
		GL11.glColor4ub((byte) startColor.getRed(), (byte) startColor.getGreen(), (byte) startColor.getBlue(), (byte) (startColor.getAlpha() * a));
		// The vertices trace the quad's outline: both start corners, then the end corners in
		// reverse side order.
		GL11.glVertex2f(x1 + nx * startWidth, y1 + ny * startWidth);
		GL11.glVertex2f(x1 - nx * startWidth, y1 - ny * startWidth);
		GL11.glColor4ub((byte) endColor.getRed(), (byte) endColor.getGreen(), (byte) endColor.getBlue(), (byte) (endColor.getAlpha() * a));
		GL11.glVertex2f(x2 - nx * endWidth, y2 - ny * endWidth);
		GL11.glVertex2f(x2 + nx * endWidth, y2 + ny * endWidth);
		GL11.glEnd();
	}

	/**
	 * A line of the texture, width wide (the texture across it, repeating along it every width
	 * units), its alpha multiplied by startAlpha, midAlpha and endAlpha at its start, midpoint and
	 * end.
	 */
	public static void drawTexturedLine(Texture texture, float x1, float y1, float x2, float y2, float width,
			Color color, float startAlpha, float midAlpha, float endAlpha, boolean additive) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		if (length <= 0) return;
		// Here the normal already includes half the width, unlike the untextured variant.
		float nx = -dy / length * width / 2f;
		float ny = dx / length * width / 2f;
		float [] alphas = {startAlpha, midAlpha, endAlpha};
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, additive ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glBegin(GL11.GL_QUAD_STRIP);
		for (int i = 0; i < 3; i++) {
			// f is 0, 0.5 and 1, giving start, midpoint and end pairs, which make two quads in the
			// strip.
			float f = i / 2f;
			float x = x1 + dx * f;
			float y = y1 + dy * f;
			GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
					(byte) (color.getAlpha() * Math.max(0f, Math.min(1f, alphas[i]))));
			// u grows by one every width units: length 100 at width 20 gives u of 0, 2.5 and 5. v
			// runs from 0 to 1 across the line.
			GL11.glTexCoord2f(length * f / width, 0f);
			GL11.glVertex2f(x + nx, y + ny);
			GL11.glTexCoord2f(length * f / width, 1f);
			GL11.glVertex2f(x - nx, y - ny);
		}
		GL11.glEnd();
	}

	/** Same as drawTexturedLine. */
	public static void draw(Texture texture, float x1, float y1, float x2, float y2, float width,
			Color color, float startAlpha, float midAlpha, float endAlpha, boolean additive) {
		drawTexturedLine(texture, x1, y1, x2, y2, width, color, startAlpha, midAlpha, endAlpha, additive);
	}
}
