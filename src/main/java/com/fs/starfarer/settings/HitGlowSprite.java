/*
 * Forwards angle, alpha, centre and region-rendering calls straight to one wrapped Sprite, adding
 * no state of its own.
 */
package com.fs.starfarer.settings;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.graphics.SpriteAPI;

/**
 * A beam's hit glow sprite as plugins see it: it hands the wrapped sprite's calls on.
 */
public class HitGlowSprite implements SpriteAPI {

	private final Sprite sprite;

	public HitGlowSprite(Sprite sprite) {
		this.sprite = sprite;
	}

	/**
	 * Returns the wrapped sprite itself, so changes made through either reference affect the same
	 * sprite.
	 */
	public Sprite getSprite() {
		return sprite;
	}

	public void setAngle(float angle) {
		sprite.setAngle(angle);
	}

	public void setAlphaMult(float alphaMult) {
		sprite.setAlphaMult(alphaMult);
	}

	public void setCenterY(float centerY) {
		sprite.setCenterY(centerY);
	}

	public void renderRegionAtCenter(float x, float y, float texX, float texY, float texWidth, float texHeight) {
		sprite.renderRegionAtCenter(x, y, texX, texY, texWidth, texHeight);
	}
}
