/*
 * Moves an inherited particle's position, spin and age each frame and marks it done at its max
 * age. The brightness and size curves read that age, and render draws a textured square from them.
 */
package com.fs.starfarer.combat.entities;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.particle.BaseParticle;
import com.fs.starfarer.loading.specs.EngineSlot.BlendMode;

/**
 * A puff of an engine's contrail: it drifts at its velocity and spins, grows from its width to
 * its end width over its life, fades in over its ramp-up share of that life and out over the
 * rest, and is done at its max age. GLOW puffs add light, the others cover.
 */
public class ContrailParticle extends BaseParticle {

	/**
	 * Shared by all particles and loaded on the first render.
	 */
	private static Texture texture;

	private final Color color;
	private final float width;
	private final float endWidth;
	private final BlendMode mode;

	public ContrailParticle(Color color, float width, float endWidth, BlendMode mode) {
		super(0f, 0f);
		this.color = color;
		this.width = width;
		this.endWidth = endWidth;
		this.mode = mode;
	}

	public void advance(float amount) {
		age += amount;
		x += vx * amount;
		y += vy * amount;
		angle += rotationSpeed * amount;
		if (age >= maxAge) setDone();
	}

	/** 0 to 1 over the ramp-up share of its life, then back down to 0 at its max age. */
	public float getBrightness() {
		float f = Math.min(1f, age / maxAge);
		if (f < rampUpPeriod) return f / rampUpPeriod;
		// Example with ramp-up 0.2 and max age 2 s: at 0.2 s, f is 0.1, giving 0.5; at 1 s, f is
		// 0.5, giving 0.5 / 0.8 = 0.625.
		return (1f - f) / (1f - rampUpPeriod);
	}

	public float getSize() {
		// Grows linearly with age and holds at endWidth after the max age.
		return width + (endWidth - width) * Math.min(1f, age / maxAge);
	}

	public void render(float offsetX, float offsetY) {
		if (texture == null) texture = TextureLoader.getTexture("graphics/fx/circle64.png");
		float s = getSize() / 2f;
		// Push and pop keep the translate and rotate from carrying into later draws.
		GL11.glPushMatrix();
		GL11.glTranslatef(x + offsetX, y + offsetY, 0);
		GL11.glRotatef(angle, 0, 0, 1);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		GL11.glEnable(GL11.GL_BLEND);
		// GL_ONE as the destination factor adds the colour onto what is below; one minus source
		// alpha blends over it instead.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, mode == BlendMode.GLOW ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
				(byte) (color.getAlpha() * Math.max(0f, getBrightness())));
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(0, 0);
		GL11.glVertex2f(-s, -s);
		GL11.glTexCoord2f(1, 0);
		GL11.glVertex2f(s, -s);
		GL11.glTexCoord2f(1, 1);
		GL11.glVertex2f(s, s);
		GL11.glTexCoord2f(0, 1);
		GL11.glVertex2f(-s, s);
		GL11.glEnd();
		GL11.glPopMatrix();
	}
}
