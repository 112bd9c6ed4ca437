/*
 * Keeps a list of short-lived labels. addText appends to it; advance ages each label, lifts it,
 * and drops it once DURATION has passed; render draws those that remain. The font renderer is
 * created on the first render and then shared by all the labels.
 */
package com.fs.starfarer.combat;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.fs.graphics.text.BitmapFont;
import com.fs.graphics.text.TextRenderer;

/**
 * Short texts that rise over the battle for a moment: a disabled weapon, a critical malfunction.
 */
public class FloatingTextManager {

	/**
	 * A label lasts 2 seconds and rises 20 units a second, so it climbs 40 units in all.
	 */
	public static final float DURATION = 2f;
	public static final float RISE_SPEED = 20f;
	private static final String FONT = "graphics/fonts/victor14.fnt";

	public static class FloatingText {
		private final String text;
		private final float size;
		private final Color color;
		/**
		 * The anchor is stored only to be handed back through getAnchor.
		 */
		private final Object anchor;
		private float x, y;
		private float elapsed = 0f;

		public FloatingText(float x, float y, String text, float size, Color color, Object anchor) {
			this.x = x;
			this.y = y;
			this.text = text;
			this.size = size;
			this.color = color;
			this.anchor = anchor;
		}

		public String getText() {
			return text;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public float getSize() {
			return size;
		}

		public Color getColor() {
			return color;
		}

		public Object getAnchor() {
			return anchor;
		}

		/** 1 while new, fading to 0 at the end of its time. */
		public float getAlpha() {
			// For example, after 1 of its 2 seconds the alpha is 0.5.
			return Math.max(0f, 1f - elapsed / DURATION);
		}
	}

	private final List<FloatingText> texts = new ArrayList<FloatingText>();
	/**
	 * Created on the first render rather than at construction.
	 */
	private TextRenderer renderer;

	/** Adds a text at x, y; anchor is what it is about (a ship), extra is unused. */
	public void addText(float x, float y, String text, float size, Color color, Object anchor, Object extra) {
		texts.add(new FloatingText(x, y, text, size, color, anchor));
	}

	public void advance(float amount) {
		for (Iterator<FloatingText> i = texts.iterator(); i.hasNext();) {
			FloatingText t = i.next();
			// Each label is aged and lifted before the expiry check, so it can move on the frame
			// it is removed.
			t.elapsed += amount;
			t.y += RISE_SPEED * amount;
			// Removal goes through the iterator so the list can shrink during the loop.
			if (t.elapsed >= DURATION) i.remove();
		}
	}

	/** Draws each text centred over its point in the 14 px bitmap font, scaled to its size, fading with its age. */
	public void render() {
		if (renderer == null) renderer = new TextRenderer(FONT, "");
		// Wrapping is turned off on every call, because the shared renderer otherwise lays out one
		// text across several lines.
		renderer.setWordWrap(false);
		for (FloatingText t : texts) {
			// Size 14 draws at scale 1; size 28 draws at scale 2.
			float scale = t.size / 14f;
			renderer.setText(t.text);
			renderer.setColor(t.color);
			renderer.setScale(scale);
			renderer.render(t.getAlpha());
			// Half the scaled width is subtracted from x to centre the text on its point.
			renderer.renderAt(t.x - BitmapFont.getFont(FONT).getWidth(t.text) * scale / 2f, t.y);
		}
	}

	/**
	 * Returns the live list, so callers see additions and removals.
	 */
	public List<FloatingText> getTexts() {
		return texts;
	}
}
