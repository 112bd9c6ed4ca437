/*
 * Draws one star as a GL point whose size of 1 to 3 pixels and pale blue-grey colour are picked at
 * random once. A Fader, driven by advance, varies the star's alpha. render sets its own texture
 * and blend state on every call, so it does not rely on what was drawn before it.
 */
package zzz.com.fs.starfarer.prototype.junk;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

import com.fs.graphics.particle.BaseParticle;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.util.Fader;

/**
 * A background star: a point of random size and brightness that twinkles slowly.
 */
public class CombatStarfieldParticle extends BaseParticle {

	private final float size;
	private final Color color;
	private final Fader twinkle;

	public CombatStarfieldParticle(float x, float y) {
		super(x, y);
		size = 1f + (float) Math.random() * 2f;
		// Grey level 150 to 254; blue gets 20 more, capped at 255, for a faint blue tint.
		int b = 150 + (int) (Math.random() * 105);
		color = new Color(b, b, Math.min(255, b + 20), 255);
		twinkle = new Fader((float) Math.random(), 1f + (float) Math.random() * 2f, 1f + (float) Math.random() * 2f, true, true);
		twinkle.fadeIn();
	}

	public void advance(float amount) {
		twinkle.advance(amount);
	}

	public void render(float offsetX, float offsetY) {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glPointSize(size);
		// Alpha factor is 0.5 + 0.5 × brightness: brightness 0 gives half alpha and 1 gives full,
		// so the star dims but never vanishes.
		ColorUtil.glColorAlphaMult(color, 0.5f + 0.5f * twinkle.getBrightness());
		GL11.glBegin(GL11.GL_POINTS);
		GL11.glVertex2f(x + offsetX, y + offsetY);
		GL11.glEnd();
	}
}
