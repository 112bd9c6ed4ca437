/*
 * Draws a planet or star as a circle sprite twice its radius across, tinted its colour, on the
 * planets layer only. A star passes its own colour to setLightColor when it is built. The sprite
 * is made on the first render and is transient, so it is made again after the object is
 * deserialized.
 */
package com.fs.starfarer.campaign;

import java.awt.Color;
import java.util.EnumSet;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.loading.specs.PlanetSpec;

/**
 * A planet or star: a sprite of its radius and colour; a star lights the entities around it.
 */
public class CampaignPlanet extends BaseCampaignEntity {

	private final float radius;
	private final boolean star;
	private final boolean gasGiant;
	private final Color color;
	private final PlanetSpec spec;
	private transient Sprite sprite;

	public CampaignPlanet(String id, String name, float radius, Color color, boolean star, boolean gasGiant) {
		super(id);
		setName(name);
		this.radius = radius;
		this.color = color;
		this.star = star;
		this.gasGiant = gasGiant;
		spec = new PlanetSpec(color);
		// Only stars set a light colour here, and planets leave it as the base class has it.
		if (star) setLightColor(color);
	}

	@Override
	public float getRadius() {
		return radius;
	}

	public boolean isStar() {
		return star;
	}

	public boolean isGasGiant() {
		return gasGiant;
	}

	public PlanetSpec getSpec() {
		return spec;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return EnumSet.of(CampaignEngineLayers.PLANETS);
	}

	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// isVisible is given the diameter, and nothing is drawn when it returns false.
		if (!isVisible(radius * 2f)) return;
		if (sprite == null) sprite = new Sprite("graphics/fx/circle64.png");
		sprite.setSize(radius * 2f, radius * 2f);
		sprite.setColor(color);
		// The alpha follows the viewport, so the planet fades along with the rest of the view.
		sprite.setAlphaMult(viewport.getAlphaMult());
		sprite.setNormalBlend();
		sprite.renderAtCenter(getLocation().x, getLocation().y);
	}
}
