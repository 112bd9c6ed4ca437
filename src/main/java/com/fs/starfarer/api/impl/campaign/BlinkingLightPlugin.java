/*
 * Draws a red additive glow over a custom campaign entity and pulses its opacity. advance wraps a
 * phase timer over PERIOD, and render scales the glow's alpha by getBrightness.
 */
package com.fs.starfarer.api.impl.campaign;

import java.awt.Color;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CustomCampaignEntityPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.combat.CombatViewport;

/**
 * A custom entity's beacon: a light that blinks once every period.
 */
public class BlinkingLightPlugin implements CustomCampaignEntityPlugin {

	public static final float PERIOD = 2f;

	private SectorEntityToken entity;
	private float phase = 0f;
	/**
	 * Because the field is transient, serialization skips it; it is built on the first render and
	 * rebuilt after loading.
	 */
	private transient Sprite glow;

	public void init(SectorEntityToken entity, Object param) {
		this.entity = entity;
	}

	public void advance(float amount) {
		// The modulo keeps phase in [0, PERIOD): 1.5 + 0.7 gives 0.2.
		phase = (phase + amount) % PERIOD;
	}

	/** Full brightness at the start of each period, fading out over its first half. */
	public float getBrightness() {
		// At phase 0.5 this gives 1 - 0.5/1 = 0.5; from phase 1 onward it is 0.
		return Math.max(0f, 1f - phase / (PERIOD * 0.5f));
	}

	public float getRenderRange() {
		return entity.getRadius() + 100f;
	}

	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		if (glow == null) glow = new Sprite("graphics/fx/hit_glow.png");
		glow.setAdditiveBlend();
		glow.setColor(new Color(255, 80, 80, 255));
		glow.setSize(entity.getRadius() * 1.5f, entity.getRadius() * 1.5f);
		glow.setAlphaMult(viewport.getAlphaMult() * getBrightness());
		glow.renderAtCenter(entity.getLocation().x, entity.getLocation().y);
	}
}
