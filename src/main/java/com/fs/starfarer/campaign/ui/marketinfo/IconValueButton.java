/*
 * Builds a compact control with an icon on the left and a centered value label on the right,
 * inside a GlowingPanel. The static factories wrap it in a FleetButton that plays no sounds, uses
 * quick mode and keeps the panel as custom data so callers can reach it from the button.
 * sizeChanged keeps the icon square and gives the label the remaining width. renderImpl uses the
 * inherited glowAmount to brighten the labels and redraw the icons additively.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.Colors;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.ui.ButtonFactory;
import com.fs.starfarer.ui.FleetButton;
import com.fs.starfarer.ui.ImagePanel;
import com.fs.starfarer.ui.TooltipPanel;
import com.fs.starfarer.util.input.InputEventList;
import com.fs.graphics.util.ColorUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class IconValueButton extends com.fs.starfarer.ui.panel.GlowingPanel {
	
	public static final float TYPICAL_HEIGHT = 42f;
	
	public static FleetButton createButton(String iconPath) {
		return createButton(iconPath, "", Colors.DEFAULT_TEXT);
	}
	public static FleetButton createButton(String iconPath, String value, Color textColor) {
		IconValueButton button = new IconValueButton(iconPath, "graphics/fonts/orbitron24aabold.fnt", 
				value, textColor);
		FleetButton b = ButtonFactory.createButton(button, null);
		b.setButtonPressedSound(null);
		b.setButtonDisabledPressedSound(null);
		b.setMouseOverSound(null);
		b.setQuickMode(true);
		b.setCustomData(button);
		return b;
	}
	
	/**
	 * Applies the same silent quick-mode setup to a panel that was already built, so a font other
	 * than the default one can be used.
	 */
	public static FleetButton createButton(IconValueButton button) {
		FleetButton b = ButtonFactory.createButton(button, null);
		b.setButtonPressedSound(null);
		b.setButtonDisabledPressedSound(null);
		b.setMouseOverSound(null);
		b.setQuickMode(true);
		b.setCustomData(button);
		return b;
	}
	
	public TooltipPanel valueLabel;
	public ImagePanel image;

	/**
	 * Each list holds the single label and image added by the constructor; renderImpl applies the
	 * glow by walking these lists.
	 */
	private List<TooltipPanel> valueLabels = new ArrayList<TooltipPanel>();
	private List<ImagePanel> images = new ArrayList<ImagePanel>();
	
	public IconValueButton(String iconPath) {
		this(iconPath, "graphics/fonts/orbitron24aabold.fnt", "", Colors.DEFAULT_TEXT);
	}
	
	public IconValueButton(String iconPath, String fontPath, String value, Color textColor) {
		image = new ImagePanel(iconPath);
		valueLabel = new TooltipPanel(value, fontPath, textColor, true, Alignment.MID);
		
		valueLabel.getRenderer().setRenderFlag(true);
		// Gives the label a generous width for measuring its text; sizeChanged later narrows it to
		// fit beside the icon.
		valueLabel.autoSizeToWidth(1000);
		valueLabel.setAlignment(Alignment.MID);
		
		add(image).inLMid(0);
		add(valueLabel).inRMid(0);
		
		valueLabels.add(valueLabel);
		images.add(image);
		
		this.setSize(93, 30);
	}
	public void setValue(int value) {
		valueLabel.setText("" + value);
	}
	public void setValue(String value) {
		valueLabel.setText(value);
	}
	public TooltipPanel getValueLabel() {
		return valueLabel;
	}
	public ImagePanel getImage() {
		return image;
	}
	
	@Override
	public void sizeChanged(float width, float height) {
		super.sizeChanged(width, height);
		
		image.setSize(height, height);
		// The label width subtracts the icon and 11 pixels of spacing. At 93 by 30 the icon is 30
		// by 30 and the label is 52 wide.
		valueLabel.setSize(width - image.getWidth() - 3 - 8, valueLabel.getHeight());
	}
	@Override
	protected void advanceImpl(float amount) {
		super.advanceImpl(amount);
	}
	
	@Override
	protected void processInputImpl(InputEventList input) {
		super.processInputImpl(input);
	}
	
	@Override
	protected void renderImpl(float alphaMult) {
		// At full glow the labels get white at 0.33 alpha added. When there is no glow the tint is
		// cleared, so no earlier glow lingers.
		if (glowAmount > 0) {
			float mult = 0.33f;
			Color textColor = ColorUtil.scaleAlpha(Color.white, glowAmount * mult);
			for (TooltipPanel label : valueLabels) {
				label.setAdditiveColor(textColor);
			}
		} else {
			for (TooltipPanel label : valueLabels) {
				label.setAdditiveColor(null);
			}
		}
		
		super.renderImpl(alphaMult);
		
		
		// After the normal pass, each icon is drawn a second time with additive blending, scaled
		// by glowAmount and 0.33. Normal blending is then restored so the sprite's next regular
		// draw is not additive.
		if (glowAmount > 0) {
			float mult = 0.33f;
			for (ImagePanel icon : images) {
				icon.getSprite().setAdditiveBlend();
				icon.render(alphaMult * glowAmount * mult);
				icon.getSprite().setNormalBlend();
			}
		}
	}
}
