/*
 * Draws a textured ring around a point as one OpenGL quad strip. The strip is turned by an angle
 * that advance builds up, and its edges are pushed in and out by a sine wave that runs on the
 * elapsed time advance also builds up. The constructor loads the texture and fixes the look, and
 * the setters can change the width, inner radius, segment length and wave height between frames.
 * render reads these fields fresh on each call and sets its own texture, blend and colour state,
 * so advance and render can be called in any order.
 */
package com.fs.starfarer.campaign;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

import com.fs.graphics.Texture;
import com.fs.starfarer.settings.StarfarerSettings;

/**
 * A textured band around a point that turns and whose inner and outer edges wander in and out.
 */
public class DynamicRingBand {

	private final Texture texture;
	private final float texturePixels;
	private final int textureRows;
	private final Color color;
	private float bandWidthInEngine;
	private float pixelsPerSegment;
	private float innerRadius;
	private final float angularVelocity;
	private float maxFluctuation;
	private final float fluctuationSpeed;
	private final float fluctuationPeriod;
	private final boolean additive;
	/**
	 * The rotation and the wave time start at random values, so bands made at the same moment do
	 * not turn and ripple in step.
	 */
	private float angle = (float) Math.random() * 360f;
	private float elapsed = (float) Math.random() * 100f;

	public DynamicRingBand(String category, String key, float texturePixels, int textureRows, Color color,
			float bandWidthInEngine, float pixelsPerSegment, float innerRadius, float angularVelocity,
			float maxFluctuation, float fluctuationSpeed, float fluctuationPeriod, boolean additive) {
		this.texture = StarfarerSettings.getTexture(category, key);
		this.texturePixels = texturePixels;
		// The row count is at least one, so rowHeight in render is never a division by zero.
		this.textureRows = Math.max(1, textureRows);
		this.color = color;
		this.bandWidthInEngine = bandWidthInEngine;
		this.pixelsPerSegment = pixelsPerSegment;
		this.innerRadius = innerRadius;
		this.angularVelocity = angularVelocity;
		this.maxFluctuation = maxFluctuation;
		this.fluctuationSpeed = fluctuationSpeed;
		this.fluctuationPeriod = fluctuationPeriod;
		this.additive = additive;
	}

	public float getBandWidthInEngine() {
		return bandWidthInEngine;
	}

	public void setBandWidthInEngine(float bandWidthInEngine) {
		this.bandWidthInEngine = bandWidthInEngine;
	}

	public void setInnerRadius(float innerRadius) {
		this.innerRadius = innerRadius;
	}

	public void setPixelsPerSegment(float pixelsPerSegment) {
		this.pixelsPerSegment = pixelsPerSegment;
	}

	public void setMaxFluctuation(float maxFluctuation) {
		this.maxFluctuation = maxFluctuation;
	}

	public void advance(float amount) {
		angle += angularVelocity * amount;
		elapsed += amount;
	}

	/** The band's edge offset at an angle: a wave that moves around the ring. */
	private float fluctuation(float degrees, float shift) {
		// degrees * fluctuationPeriod / 10 sets how many waves fit around the ring: a period of 10
		// gives one full wave over 360 degrees, and 20 gives two. elapsed * fluctuationSpeed moves
		// the wave along as time passes.
		double phase = Math.toRadians(degrees * fluctuationPeriod / 10f + elapsed * fluctuationSpeed + shift);
		return maxFluctuation * (float) Math.sin(phase);
	}

	public void render(float x, float y, float alphaMult) {
		// The circumference is taken at the band's middle radius: an inner radius of 100 and a
		// width of 20 give 2π·110 ≈ 691 units.
		float circumference = (float) (Math.PI * 2 * (innerRadius + bandWidthInEngine / 2f));
		// The segment length is floored at 1 and the count at 3. For example, 691 units at 8 units
		// per segment gives 86 segments.
		int segments = Math.max(3, (int) (circumference / Math.max(1f, pixelsPerSegment)));
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		GL11.glEnable(GL11.GL_BLEND);
		// Additive bands brighten whatever is behind them, while the others blend by alpha.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, additive ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA);
		// alphaMult is clamped to 0..1 before it scales the colour's own alpha.
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
				(byte) (color.getAlpha() * Math.max(0f, Math.min(1f, alphaMult))));
		float texPerUnit = 1f / texturePixels;
		float rowHeight = 1f / textureRows;
		GL11.glBegin(GL11.GL_QUAD_STRIP);
		// The loop runs up to and including segments, so the last pair of vertices lands back at
		// 360 degrees and closes the strip.
		for (int i = 0; i <= segments; i++) {
			float degrees = 360f * i / segments;
			double rad = Math.toRadians(degrees + angle);
			float cos = (float) Math.cos(rad);
			float sin = (float) Math.sin(rad);
			float inner = innerRadius + fluctuation(degrees, 0f);
			// The outer edge uses the wave shifted by 90 degrees, so the two edges do not swell
			// together and the band's width varies around the ring.
			float outer = innerRadius + bandWidthInEngine + fluctuation(degrees, 90f);
			// u counts texture repeats by distance along the middle circumference, one repeat for
			// every texturePixels units. Only the texture's first row (0 to rowHeight) is drawn.
			float u = circumference * texPerUnit * i / segments;
			GL11.glTexCoord2f(u, 0f);
			GL11.glVertex2f(x + cos * inner, y + sin * inner);
			GL11.glTexCoord2f(u, rowHeight);
			GL11.glVertex2f(x + cos * outer, y + sin * outer);
		}
		GL11.glEnd();
	}
}
