/*
 * Draws a soft triangular glow in a chosen color across the middle of the panel, using
 * immediate-mode OpenGL. renderImpl first renders the inherited container content and then paints
 * the gradient over it, using the panel's current bounds. The sign of dir picks the direction: the
 * bright tip sits at one edge and the glow fades toward the other. color and dir can be changed
 * between frames through the setters.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.ui.Rect;
import com.fs.starfarer.ui.ViewContainer;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class GlowGradient extends ViewContainer {

	private Color color;
	private float dir;
	
	public GlowGradient(Color color, float dir) {
		this.color = color;
		this.dir = dir;
	}

	@Override
	protected void renderImpl(float alphaMult) {
		super.renderImpl(alphaMult);

		Rect rect = getPosition();

		// Width is 0.5/0.67 of the panel width, about 74.6 for a width of 100, so the glow is
		// centered but narrower than the panel.
		drawGradient(rect.getCenterX(), rect.getCenterY(),
							 rect.getWidth() * 0.5f / 0.67f, rect.getHeight(), alphaMult, dir);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public float getDir() {
		return dir;
	}

	public void setDir(float dir) {
		this.dir = dir;
	}

	private void drawGradient(float x, float y, float w, float h, float alpha, float dir) {
		Color base = color;
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		float w1 = w;
		float x1 = x - w / 2f;
		float y1 = y;


		// Negative dir puts the tip at the left edge, at a quarter of the base alpha times
		// alphaMult, and fades to zero alpha at the right edge. For example, an alpha of 255 at
		// full alphaMult gives 63.
		if (dir < 0) {
			// Runs for i = -0.25, 0 and 0.25, values that are exact in binary floating point. This
			// draws three overlapping triangles a quarter pixel apart, which thickens the bright
			// tip.
			for (float i = -0.25f; i <= 0.25f; i+=0.25f) {
				GL11.glBegin(GL11.GL_TRIANGLES);
				GL11.glColor4ub((byte)base.getRed(), (byte)base.getGreen(),
							(byte)base.getBlue(), (byte)(base.getAlpha() * alpha * 0.25f));
				GL11.glVertex2f(x1 + i, y1);
				GL11.glColor4ub((byte)base.getRed(), (byte)base.getGreen(),
							(byte)base.getBlue(), (byte)(base.getAlpha() * alpha * 0f));
				GL11.glVertex2f(x1 + i + w1, y1 + h / 2f);
				GL11.glVertex2f(x1 + i + w1, y1 - h / 2f);
				GL11.glEnd();
			}
		}

		// Positive dir mirrors the shape so the glow fades leftward; a dir of exactly 0 draws
		// nothing.
		if (dir > 0) {
			for (float i = -0.25f; i <= 0.25f; i+=0.25f) {
				GL11.glBegin(GL11.GL_TRIANGLES);
				GL11.glColor4ub((byte)base.getRed(), (byte)base.getGreen(),
							(byte)base.getBlue(), (byte)(base.getAlpha() * alpha * 0.25f));
				GL11.glVertex2f(x1 + i + w1, y1);
				GL11.glColor4ub((byte)base.getRed(), (byte)base.getGreen(),
							(byte)base.getBlue(), (byte)(base.getAlpha() * alpha * 0f));
				GL11.glVertex2f(x1 + i, y1 + h / 2f);
				GL11.glVertex2f(x1 + i, y1 - h / 2f);
				GL11.glEnd();
			}
		}
	}

}
