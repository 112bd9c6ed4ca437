/*
 * Draws a planet as a coloured disc centred in its own Rect, rotated by a turning angle. A star
 * can get an additive halo twice the box size behind it. The Rect has no parent, so its corner is
 * always absolute.
 */
package com.fs.starfarer.ui.newui;

import java.awt.Color;

import com.fs.graphics.Sprite;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.ui.Rect;

/**
 * Draws a planet in a box on screen (or in a jump point): its disc in its colour, lit from its
 * light source's side, a halo for a star, and its name unless removed.
 */
public class PlanetRenderer {

	/** The planet's turning surface. */
	public static class PlanetGraphics {
		private float angle = 0f;

		public void advance(float amount) {
			// The angle grows by 5 per unit of amount and is never wrapped.
			angle += amount * 5f;
		}

		public float getAngle() {
			return angle;
		}
	}

	private final CampaignPlanet planet;
	private final Rect position = new Rect(0, 0, 0, 0);
	private final PlanetGraphics graphics = new PlanetGraphics();
	private final Sprite disc = new Sprite("graphics/fx/circle64.png");
	private final Sprite halo = new Sprite("graphics/fx/hit_glow.png");
	private boolean showNameLabel = true;
	private boolean renderStarHalo = false;
	private float lightAngle = 0f;

	public PlanetRenderer(CampaignPlanet planet) {
		this.planet = planet;
	}

	public void removeNameLabel() {
		showNameLabel = false;
	}

	public boolean isShowNameLabel() {
		return showNameLabel;
	}

	public void setRenderStarHalo(boolean renderStarHalo) {
		this.renderStarHalo = renderStarHalo;
	}

	/** Takes the direction of the planet's light source. */
	public void updateLightSourceInfo() {
		// With no light source the previous angle is kept.
		if (planet.getLightSource() != null) {
			// The result is the angle in degrees from the planet toward its light source. A source
			// straight above gives 90, and one to the left gives 180.
			lightAngle = (float) Math.toDegrees(Math.atan2(planet.getLightSource().getLocation().y - planet.getLocation().y,
					planet.getLightSource().getLocation().x - planet.getLocation().x));
		}
	}

	public float getLightAngle() {
		return lightAngle;
	}

	public void setSize(float width, float height) {
		// The corner is kept and only the size changes.
		position.set(position.getX(), position.getY(), width, height);
	}

	public Rect getPosition() {
		return position;
	}

	public PlanetGraphics getGraphics() {
		return graphics;
	}

	public void render(float alphaMult) {
		float cx = position.getX() + position.getWidth() / 2f;
		float cy = position.getY() + position.getHeight() / 2f;
		// The halo needs both the flag and a star, and it is drawn before the disc so the disc
		// covers its middle.
		if (renderStarHalo && planet.isStar()) {
			halo.setAdditiveBlend();
			halo.setColor(planet.getColor());
			halo.setSize(position.getWidth() * 2f, position.getHeight() * 2f);
			halo.setAlphaMult(alphaMult);
			halo.renderAtCenter(cx, cy);
		}
		disc.setNormalBlend();
		// A planet without a colour is drawn white.
		disc.setColor(planet.getColor() == null ? Color.white : planet.getColor());
		disc.setSize(position.getWidth(), position.getHeight());
		disc.setAngle(graphics.getAngle());
		disc.setAlphaMult(alphaMult);
		disc.renderAtCenter(cx, cy);
	}
}
