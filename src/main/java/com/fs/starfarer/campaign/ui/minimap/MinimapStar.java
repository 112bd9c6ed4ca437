/*
 * Draws one star as an icon on a minimap, sized from the star's radius and tinted by its spec
 * color, with a cluster look for nebula systems. Hovering starts a pulsing glow via a Fader and,
 * for a system's primary star, can show a system tooltip. Clicks go to the minimap's delegate. The
 * minimap's config controls whether the tooltip and clicks are active.
 */
package com.fs.starfarer.campaign.ui.minimap;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.Fader;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.impl.campaign.procgen.StarSystemGenerator;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.starfarer.ui.impl.StarSystemTooltipFactory;
import com.fs.starfarer.ui.UIComponent;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

import java.awt.Color;

public class MinimapStar extends UIComponent {

	/**
	 * highlighted records the hover state, while highlightPulse supplies the glow brightness read
	 * in renderImpl.
	 */
	boolean highlighted = false;
	Fader highlightPulse = new Fader(0f, 0.5f, 0.5f);
	
	CampaignPlanet star;
	Sprite sprite;
	float angle = 0f;
	
	public float size;
	final Minimap minimap;
	boolean makeDim = false;

	private Color color;
	
	public MinimapStar(CampaignPlanet star, Minimap minimap) {
		this.minimap = minimap;
		this.star = star;
		
		sprite = new Sprite(StarfarerSettings.getSetting("backgrounds", "star0"));
		
		color = star.getSpec().getIconColor();

		float rmin = 250;
		float rmax = 1000;
		// f is 0 at radius 250 or less and 1 at 1000, and keeps growing past 1; radius 625 gives
		// 375/750 = 0.5.
		float f = Math.max(star.getRadius() - rmin, 0f) / (rmax - rmin);
		
		// Nebula stars get a fixed f of 2, and their color is scaled by 155/brightest channel, so
		// the brightest channel lands at 155.
		if (star.getContainingLocation() instanceof StarSystem && ((StarSystem) star.getContainingLocation()).getType() == StarSystemGenerator.StarSystemType.NEBULA) {
			f = 2f;
			float brightest = color.getRed();
			if (color.getGreen() > brightest) brightest = color.getGreen();
			if (color.getBlue() > brightest) brightest = color.getBlue();
			color = ColorUtil.scaleColor(color, 155f / brightest);
		}
		
		// Icon size is baseSize + f * sizeFactor from the minimap config.
		size = minimap.getConfig().baseSize + f * minimap.getConfig().sizeFactor;
		setSize(size, size);
		
		if (!minimap.getConfig().showTooltip || star == null || !(star.getContainingLocation() instanceof StarSystemAPI)) return;
		
		StarSystemAPI systemToDisplay = (StarSystemAPI) star.getContainingLocation();
		// Only the system's primary star gets the tooltip, so other stars in the same system show
		// none.
		if (systemToDisplay.getStar() == star) {
			StandardTooltipV2 tooltip = StarSystemTooltipFactory.createTooltip(systemToDisplay);
			tooltip.setBeforeShowing(new Runnable() {
				public void run() {
					// Run each time before the tooltip shows, placing it beside the icon, offset
					// by half the icon size plus 2.
					setTooltipPositionRelativeToAnchor(-2, size/2 + 2, MinimapStar.this);
				}
			});	
			setTooltip(0f, tooltip);
		}
	}
	
	/**
	 * Turning bounce on makes the fader pulse, and highlight() forces it out first.
	 */
	public void highlight() {
		highlighted = true;
		highlightPulse.setBounce(true, true);
		highlightPulse.forceOut();
	}
	public void unhighlight() {
		highlightPulse.setBounce(false, true);
		highlightPulse.forceOut();
		highlighted = false;
	}
	public boolean isHighlighted() {
		return highlighted;
	}
	
	@Override
	public void advanceImpl(float amount) {
		highlightPulse.advance(amount);
	}

	@Override
	protected void processInputImpl(InputEventList events) {
		
		// Hover is tracked only when a tooltip or clicking is enabled. The highlight is set up
		// only when the pulse is not already bouncing up, so repeated moves over the icon don't
		// restart it or re-raise it. Unless a move event lands on the icon in this call, the
		// highlight is cleared.
		if ((minimap.getConfig().showTooltip && getTooltip() != null) || minimap.getConfig().clickable) {
			boolean onBox = false;
			for (InputEvent event : events) {
				if (event.isConsumed()) continue;
				if (event.isMouseMoveEvent()) {
					if (getPosition().containsEvent(event)) {
						if (!highlightPulse.isBounceUp()) {
							highlight();
							getParent().bringToTop(this);
						}
						onBox = true;
					}
				}
			}
			
			if (!onBox) unhighlight();
		}
		
		// A left press on the icon is consumed and reported as a click on this star.
		if (minimap.getConfig().clickable && minimap.getDelegate() != null) {
			for (InputEvent event : events) {
				if (event.isConsumed()) continue;
				if (event.isLMBDownEvent()) {
					if (getPosition().containsEvent(event)) {
						event.consume();
						minimap.getDelegate().onStarClicked(star);
					}
				}
			}
		}
	}
	
	@Override
	public void renderImpl(float alphaMult) {
		// Dimmed stars are drawn at a third of the alpha.
		if (makeDim) {
			alphaMult *= 0.33f;
		}
		
		float cx = getCenterX();
		float cy = getCenterY();
		
		boolean nebula = false;
		if (star.getContainingLocation() instanceof StarSystem && ((StarSystem) star.getContainingLocation()).getType() == StarSystemGenerator.StarSystemType.NEBULA) {
			nebula = true;
		}
		
		{
			float alpha = alphaMult;
				// Angle, blend, color and size are set again each frame because the glow pass
				// below changes them.
				sprite.setAngle(0f);
				sprite.setNormalBlend();
				sprite.setColor(color);
				sprite.setAlphaMult(alpha);
				sprite.setSize(size, size);
				if (nebula) {
					// nebula stars are drawn as a cluster of offset copies
					float d = size / 15f;
					sprite.renderAtCenter(cx + d, cy + d);
					sprite.renderAtCenter(cx + d, cy - d);
					sprite.renderAtCenter(cx - d, cy + d);
					sprite.renderAtCenter(cx - d, cy - d);
				}
				sprite.renderAtCenter(cx, cy);
		}
		
		// The glow is an additive copy turned 45°, grown by up to 10 pixels (alpha peaks at 0.5),
		// then a white core drawn at normal size.
		float brightness = highlightPulse.getBrightness();
		if (brightness > 0) {
			float alpha = brightness * 0.5f;
			
			sprite.setAdditiveBlend();
			sprite.setAlphaMult(alphaMult * alpha);
			sprite.setAngle(45f);
			sprite.setSize(size * 1f + alpha * 20f, size * 1f + alpha * 20f);
			sprite.renderAtCenter(cx, cy);
			
			sprite.setAlphaMult(alphaMult * alpha);
			sprite.setColor(Color.white);
			sprite.setSize(size * 1f, size * 1f);
			sprite.renderAtCenter(cx, cy);
		}
	}

	public boolean isMakeDim() {
		return makeDim;
	}
	public void setMakeDim(boolean makeDim) {
		this.makeDim = makeDim;
	}

	public Fader getHighlightPulse() {
		return highlightPulse;
	}

	public CampaignPlanet getStar() {
		return star;
	}

	public Sprite getSprite() {
		return sprite;
	}

	public float getSize() {
		return size;
	}

	public Minimap getMinimap() {
		return minimap;
	}

	public Color getColor() {
		return color;
	}
}
