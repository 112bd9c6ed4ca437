package com.fs.starfarer.renderers;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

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
		float dx = x2 - x1;
		float dy = y2 - y1;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		if (length <= 0) return;
		float nx = -dy / length / 2f;
		float ny = dx / length / 2f;
		float mx = (x1 + x2) / 2f;
		float my = (y1 + y2) / 2f;
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, additive ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
				(byte) (color.getAlpha() * Math.max(0f, Math.min(1f, alpha))));
		GL11.glBegin(GL11.GL_QUAD_STRIP);
		GL11.glVertex2f(x1 + nx * startWidth, y1 + ny * startWidth);
		GL11.glVertex2f(x1 - nx * startWidth, y1 - ny * startWidth);
		GL11.glVertex2f(mx + nx * midWidth, my + ny * midWidth);
		GL11.glVertex2f(mx - nx * midWidth, my - ny * midWidth);
		GL11.glVertex2f(x2 + nx * endWidth, y2 + ny * endWidth);
		GL11.glVertex2f(x2 - nx * endWidth, y2 - ny * endWidth);
		GL11.glEnd();
	}
}
