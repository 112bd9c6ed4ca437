/*
 * Draws a line between the centers of two minimap star icons at width 3 in a fixed color. When
 * active, it adds a wider line whose width and opacity follow a fader. activate forces the fader
 * out and starts it bouncing. deactivate stops the bounce without forcing, so the glow is left to
 * fade from its current level.
 */
package com.fs.starfarer.campaign.ui.minimap;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.renderers.LineRenderer;

import java.awt.Color;

public class StarLink {
	
	boolean active = false;
	Fader fader = new Fader(0f, 0.25f, 0.25f);
	
	MinimapStar fromStar;
	MinimapStar toStar;
	
	private Color color;
	
	public StarLink(MinimapStar fromStar, MinimapStar toStar, Color color) {
		this.fromStar = fromStar;
		this.toStar = toStar;
		this.color = color;
	}
	
	public void activate() {
		active = true;
		fader.setBounce(true, true);
		fader.forceOut();
	}
	public void deactivate() {
		fader.setBounce(false, true);
		active = false;
	}
	public boolean isActive() {
		return active;
	}
	
	public void advance(float amount) {
		fader.advance(amount);
	}

	public void render(float alphaMult) {
		float x1 = fromStar.getCenterX();
		float y1 = fromStar.getCenterY();
		float x2 = toStar.getCenterX();
		float y2 = toStar.getCenterY();
		
		Color fromColor = fromStar.star.getSpec().getIconColor();
		Color toColor = toStar.star.getSpec().getIconColor();
			
		LineRenderer.drawLine(x1, y1, x2, y2, 3f, 3f, color, color, alphaMult * 1f, false);
		
		float brightness = fader.getBrightness();
		if (brightness > 0) {
			// The glow width grows with brightness, from 3 up to 5; brightness 0.5 gives width 4
			// at half opacity.
			LineRenderer.drawLine(x1, y1, x2, y2, 3f + 2f * brightness, 3f + 2f * brightness, color, color, alphaMult * brightness, true);
		}
	}

}
