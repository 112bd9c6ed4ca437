/*
 * Draws a fixed-size box at a given corner. First a vertical colour gradient, then a scrolling
 * scanline sprite tinted with the bottom colour, then a one-unit outline. The scroll offset comes
 * from the wall clock, not from advance calls, so the scanlines move even when nothing advances
 * the panel.
 */
package com.fs.starfarer.ui;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

import com.fs.graphics.Sprite;
import com.fs.starfarer.renderers.ShapeRenderer;

/**
 * A box filled with a gradient (bottom colour to top colour) under scanlines that scroll at their
 * scroll speed (texture units per second), with an outline. The scanline texture is stretched
 * over the box, or repeated at its own height when tiled.
 */
public class ScanlinePanel {

	private final Sprite sprite;
	private final float width;
	private final float height;
	private Color bottom = Color.black;
	private Color top = Color.black;
	private Color outline = Color.black;
	private boolean tiled = true;
	private float scrollSpeed = 0f;

	public ScanlinePanel(Sprite sprite, float width, float height) {
		this.sprite = sprite;
		this.width = width;
		this.height = height;
	}

	public void setColors(Color bottom, Color top) {
		this.bottom = bottom;
		this.top = top;
	}

	/** The outline's colour is the first. */
	public void setOutlineColors(Color outline, Color second) {
		this.outline = outline;
	}

	public void setTiled(boolean tiled) {
		this.tiled = tiled;
	}

	/** Texture units per second. */
	public void setScrollSpeed(float scrollSpeed) {
		this.scrollSpeed = scrollSpeed;
	}

	/** Draws it with its lower left corner at x, y. */
	public void drawAt(float x, float y, float alpha) {
		// Texturing is off for the flat gradient fill, and alpha blending is set so that the alpha
		// argument fades the box.
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		ShapeRenderer.fillGradientQuad(x, y, width, height, bottom, top, top, bottom, alpha);
		sprite.setSize(width, height);
		// When tiled, the texture repeats once per image height. A 128-high box over a 32-high
		// image gives a texture height of 4, so 4 repeats. Otherwise one copy is stretched over
		// the box.
		sprite.setTexHeight(tiled ? height / sprite.getTexture().getImageHeight() : 1f);
		// The milliseconds are wrapped every 100 seconds, turned into seconds and multiplied by
		// the speed. At speed 0.5 and 2500 ms into the cycle, the offset is -1.25.
		sprite.setTexY(-(System.currentTimeMillis() % 100000L) / 1000f * scrollSpeed);
		sprite.setColor(bottom);
		sprite.setAlphaMult(alpha);
		sprite.render(x, y);
		// The outline is rebuilt on each draw, with no style, at the panel's size and in the
		// outline colour.
		BorderPanel border = new BorderPanel(null, width, height);
		border.setColor(outline);
		border.draw(x, y, alpha);
	}
}
