/*
 * Draws one 30-degree slice of a shield ring as two additive textured bands, a primary and a
 * secondary, around the origin. init must run before the first render to pick a random pulse
 * phase. advance moves that phase by elapsed time, and render turns it into a pulsing radius
 * before clipping each band to the shield's active arc.
 */
package com.fs.starfarer.renderers;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.systems.Shield;
import com.fs.starfarer.prototype.Utils;

/**
 * One 30-degree arc of a ship's shield ring: a primary and a secondary textured band at its
 * radius, that drift in and out around it, drawn where it lies within the shield's active arc.
 */
public class RingArc {

	public static final float ARC = 30f;

	private final Vector2f dir;
	private final float radius;
	private final float minSize;
	private final ShipRingRenderer renderer;
	private float primaryBand;
	private float secondaryBand;
	private float phase;
	private float offset;

	public RingArc(Vector2f dir, float radius, float minSize, ShipRingRenderer renderer) {
		this.dir = dir;
		this.radius = radius;
		this.minSize = minSize;
		this.renderer = renderer;
	}

	public void setPrimaryBand(float primaryBand) {
		this.primaryBand = primaryBand;
	}

	public void setSecondaryBand(float secondaryBand) {
		this.secondaryBand = secondaryBand;
	}

	public void init() {
		// A random start means arcs initialised together do not pulse in step.
		phase = (float) (Math.random() * Math.PI * 2);
		offset = 0f;
	}

	public void advance(float amount) {
		phase += amount;
		offset += amount * 0.25f;
	}

	/** Draws the arc at the given scale of its radius, in the ship's turned frame. */
	public void render(float scale) {
		// The radius swings 5% either way with the phase: radius 100 at scale 1 ranges from 95 to
		// 105, and never goes below minSize.
		float pulse = 1f + 0.05f * (float) Math.sin(phase);
		float r = Math.max(minSize, radius * scale * pulse);
		// scale also serves as the band alpha, clamped to [0, 1] in renderBand.
		renderBand(renderer.getPrimaryAsset(),
				renderer.getPrimaryColor(), r, primaryBand * scale * 0.25f, scale);
		renderBand(renderer.getSecondaryAsset(), renderer.getSecondaryColor(), r, secondaryBand * scale * 0.15f, scale);
	}

	private void renderBand(com.fs.graphics.Texture texture, Color color, float r, float band, float alpha) {
		float center = (float) Math.toDegrees(Math.atan2(dir.y, dir.x));
		// only the part within the shield's active arc, about its facing in the ship's turned frame
		Shield shield = renderer.getShip().getShield();
		// Shield facing minus ship facing puts it in the same turned frame as dir.
		float facing = shield.getFacing() - renderer.getShip().getFacing();
		float offset = Utils.signedAngleDiff(facing, center);
		// The arc's span of 15 degrees either side of its own offset is intersected with the
		// active arc. Active arc 90 with offset 40 gives 25 to 45; offset 70 gives 55 to 45, so
		// nothing is drawn.
		float from = Math.max(offset - ARC / 2f, -shield.getActiveArc() / 2f);
		float to = Math.min(offset + ARC / 2f, shield.getActiveArc() / 2f);
		if (from >= to) return;
		int steps = 6;
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		GL11.glBegin(GL11.GL_QUAD_STRIP);
		for (int i = 0; i <= steps; i++) {
			float a = (float) Math.toRadians(facing + from + (to - from) * i / steps);
			// The end pairs get zero alpha, so each band fades out at its clipped edges instead of
			// ending sharply.
			float fade = (i == 0 || i == steps) ? 0f : 1f;
			GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
					(byte) (color.getAlpha() * Math.max(0f, Math.min(1f, alpha)) * fade));
			float cos = (float) Math.cos(a);
			float sin = (float) Math.sin(a);
			GL11.glTexCoord2f(offset + i / (float) steps, 0f);
			// The inner edge is at r - band and the outer at r + band, so band is a half-width.
			GL11.glVertex2f(cos * (r - band), sin * (r - band));
			GL11.glTexCoord2f(offset + i / (float) steps, 1f);
			GL11.glVertex2f(cos * (r + band), sin * (r + band));
		}
		GL11.glEnd();
	}
}
