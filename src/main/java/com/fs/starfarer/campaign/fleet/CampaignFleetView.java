package com.fs.starfarer.campaign.fleet;

import java.awt.Color;

import com.fs.graphics.Sprite;
import com.fs.starfarer.campaign.CampaignEntity;

/**
 * Draws a fleet on the campaign map: its members' ships around the fleet's location.
 */
public class CampaignFleetView {

	private final CampaignFleet fleet;
	private CampaignEntity lightSource;
	private Color lightColor = Color.white;

	public CampaignFleetView(CampaignFleet fleet) {
		this.fleet = fleet;
	}

	public CampaignFleet getFleet_2() {
		return fleet;
	}

	public CampaignEntity getLightSource() {
		return lightSource;
	}

	public void setLightSource(CampaignEntity lightSource, Color lightColor) {
		this.lightSource = lightSource;
		this.lightColor = lightColor;
	}

	public void advance(float amount) {
	}

	public void render(float alphaMult) {
		int i = 0;
		int n = fleet.getFleetData().getNumMembers();
		for (FleetMember member : fleet.getFleetData().getMembers()) {
			Sprite sprite = new Sprite(member.getHullSpec().getSpriteName());
			float scale = 0.6f;
			sprite.setSize(sprite.getWidth() * scale, sprite.getHeight() * scale);
			sprite.setAngle(fleet.getFacing() - 90f);
			sprite.setColor(lightColor == null ? Color.white : lightColor);
			sprite.setAlphaMult(alphaMult);
			double a = Math.PI * 2 * i / Math.max(1, n);
			float r = n > 1 ? fleet.getRadius() * 0.5f : 0f;
			sprite.renderAtCenter(fleet.getLocation().x + (float) Math.cos(a) * r, fleet.getLocation().y + (float) Math.sin(a) * r);
			i++;
		}
	}
}
