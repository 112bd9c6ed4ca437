/*
 * Draws a hit glow at a point by rendering one sprite twice with additive blending: a large tinted
 * halo, then a smaller white centre over it. render resizes and recolours the sprite on every
 * call. Its brightness is noiseEdge times the multiplier set with setAlpha.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Sprite;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class HitGlow {

	private Sprite sprite;
	private float size;
	private float innerSize;
	private Color color;
	private float alphaMult = 1f;
	
	public HitGlow(float size, float innerSize, Color color) {
		this.size = size;
		this.innerSize = innerSize;
		this.color = color;
		
		sprite = new Sprite("graphics/fx/hit_glow.png");
		sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
	}
	
	/**
	 * noisy uses fixed fractions of size and ignores innerSize: size 20 gives a 50-unit halo and a
	 * 17-unit centre, both at full brightness. Otherwise the halo is 40 units and the centre is
	 * innerSize at half brightness.
	 */
	public void render(float x, float y, float noiseEdge, boolean noisy) {
		
		float edge = noiseEdge * alphaMult;
		if (noisy) {
			sprite.setSize(size * 2.5f, size * 2.5f);
			sprite.setColor(color);
			sprite.setAlphaMult(1f * edge);
			sprite.renderAtCenter(x, y);
			
			sprite.setSize(size * 0.85f, size * 0.85f);
			sprite.setColor(Color.white);
			sprite.setAlphaMult(1f * edge);
			sprite.renderAtCenter(x, y);
		} else {

			sprite.setSize(size * 2f, size * 2f);
			sprite.setColor(color);
			sprite.setAlphaMult(1f * edge);
			sprite.renderAtCenter(x, y);
			
			sprite.setSize(innerSize, innerSize);
			sprite.setColor(Color.white);
			sprite.setAlphaMult(0.5f * edge);
			sprite.renderAtCenter(x, y);
		}
	}
	
	public float getAlpha() {
		return alphaMult;
	}

	public void setAlpha(float alpha) {
		this.alphaMult = alpha;
	}

	
	
}
