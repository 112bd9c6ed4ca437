/*
 * Builds a column of text paragraphs and buttons, then lays them out and draws them top down
 * within a fixed width. Each Element is created with the font, scale, padding and bullet prefix in
 * force when it is added, so the setter methods affect only elements added later. layout walks the
 * elements from the top, subtracting each element's pad and then its height, and stores the result
 * in that element's bounds. render calls layout first, so the bounds always match the position
 * passed in, and then draws elements until one falls below the cutoff. An element counts as a
 * button only when its data is non-null, so addButton with null data is laid out and drawn as a
 * paragraph.
 */
package com.fs.starfarer.campaign.ui.intel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import com.fs.graphics.text.BitmapFont;
import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.api.ui.ButtonAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.ui.Rect;

/**
 * Paragraphs and buttons laid out top down in a column of a given width, as the intel screen
 * draws them. Highlighted words of a one-line paragraph are drawn in their colour.
 */
public class IntelTooltip implements TooltipMakerAPI {

	/**
	 * Font used by default paragraphs, and always by buttons, whatever the paragraph font setting
	 * is.
	 */
	public static final String DEFAULT_FONT = "graphics/fonts/victor14.fnt";
	public static final String INSIGNIA_FONT = "graphics/fonts/orbitron24aabold.fnt";

	/** A paragraph, or a button when it has data. */
	public static class Element implements LabelAPI, ButtonAPI {
		private final String text;
		private final Color color;
		private final float pad;
		private final String font;
		private final float scale;
		private Color highlightColor;
		/**
		 * Each string here is found by its last occurrence in the text and drawn again in
		 * highlightColor; a string added twice is drawn twice at the same spot.
		 */
		private final List<String> highlights = new ArrayList<String>();
		private Object data;
		private Color dark;
		private float buttonWidth, buttonHeight;
		/**
		 * Stays -1 until setShortcut is called; only the key is stored.
		 */
		private int shortcut = -1;
		/**
		 * A single Rect that layout overwrites in place, so a caller holding it sees each new
		 * layout.
		 */
		private final Rect bounds = new Rect(0, 0, 0, 0);

		Element(String text, Color color, float pad, String font, float scale) {
			this.text = text;
			this.color = color;
			this.pad = pad;
			this.font = font;
			this.scale = scale;
		}

		public void setHighlightColor(Color color) {
			highlightColor = color;
		}

		public void highlightLast(String text) {
			highlights.add(text);
		}

		public void setShortcut(int key, boolean putLast) {
			shortcut = key;
		}

		public String getText() {
			return text;
		}

		public Color getColor() {
			return color;
		}

		public Color getHighlightColor() {
			return highlightColor;
		}

		/**
		 * Returns the live list, so adding to it adds highlights.
		 */
		public List<String> getHighlights() {
			return highlights;
		}

		public Object getData() {
			return data;
		}

		public int getShortcut() {
			return shortcut;
		}

		/** Where it was laid out last. */
		public Rect getBounds() {
			return bounds;
		}
	}

	private final float width;
	private final List<Element> elements = new ArrayList<Element>();
	private String font = DEFAULT_FONT;
	private float scale = 1f;
	/**
	 * Null means no prefix; otherwise the prefix becomes part of the stored text, so highlight
	 * offsets are measured with it included.
	 */
	private String bullet = null;

	public IntelTooltip(float width) {
		this.width = width;
	}

	public List<Element> getElements() {
		return elements;
	}

	public void setParaFontDefault() {
		font = DEFAULT_FONT;
		scale = 1f;
	}

	public void setParaSmallInsignia() {
		font = INSIGNIA_FONT;
		scale = 0.75f;
	}

	public void setParaInsigniaLarge() {
		font = INSIGNIA_FONT;
		scale = 1f;
	}

	public void setBulletedListMode(String prefix) {
		bullet = prefix;
	}

	public LabelAPI addPara(String text, float pad) {
		return addPara(text, Color.white, pad);
	}

	public LabelAPI addPara(String text, Color color, float pad) {
		// With bullet "- " and text "Fuel", the stored text is "- Fuel".
		Element e = new Element(bullet == null ? text : bullet + text, color, pad, font, scale);
		elements.add(e);
		return e;
	}

	public LabelAPI addPara(String format, float pad, Color color, Color highlight, String ... values) {
		// The cast to Object[] lets each value fill its own %s, so the array is not passed as one
		// argument; for example, "%s credits" with "500" gives "500 credits".
		Element e = (Element) addPara(String.format(format, (Object []) values), color, pad);
		e.setHighlightColor(highlight);
		// The raw values become highlights; one that appears twice in the text is highlighted only
		// at its later place, because render uses lastIndexOf.
		for (String v : values) e.highlights.add(v);
		return e;
	}

	public ButtonAPI addButton(String text, Object data, Color base, Color dark, float width, float height, float pad) {
		// Buttons ignore the paragraph font settings and bullet mode.
		Element e = new Element(text, base, pad, DEFAULT_FONT, 1f);
		e.data = data;
		e.dark = dark;
		e.buttonWidth = width;
		e.buttonHeight = height;
		elements.add(e);
		return e;
	}

	private TextRenderer renderer(Element e) {
		TextRenderer t = new TextRenderer(e.font, e.text);
		t.setScale(e.scale);
		// Width is the column width and height is unbounded, so the text wraps to the column and
		// getTextHeight reports the full wrapped height.
		t.setSize(width, Float.MAX_VALUE);
		return t;
	}

	/** Sets each element's bounds, hanging from the top left corner; returns the height used. */
	public float layout(float x, float top) {
		// y is the running top edge, moving downward; each bounds rectangle takes y - h as its
		// bottom-left y.
		float y = top;
		for (Element e : elements) {
			y -= e.pad;
			// Worked example: with top 500, pad 10 and text height 20, the bounds are y 470 and
			// height 20, and the next element starts at 470.
			float h = e.data != null ? e.buttonHeight : renderer(e).getTextHeight();
			float w = e.data != null ? e.buttonWidth : width;
			e.bounds.set(x, y - h, w, h);
			y -= h;
		}
		// The total of all pads and heights; in the example above it is 30 after one element.
		return top - y;
	}

	/** Draws what fits above bottom. */
	public void render(float x, float top, float bottom, float alphaMult) {
		// Layout is redone on every draw, so the bounds follow whatever x and top the caller
		// passes.
		layout(x, top);
		for (Element e : elements) {
			Rect b = e.bounds;
			// Elements are stacked downward, so drawing stops at the first one whose bottom sticks
			// out below the cutoff; that element is skipped even if part of it would fit.
			if (b.getY() < bottom) break;
			if (e.data != null) {
				ShapeRenderer.fillRect(b.getX(), b.getY(), b.getWidth(), b.getHeight(), e.color, alphaMult);
				// Inset by 1 on each side, so the base colour shows as a one-pixel frame around
				// the dark fill.
				ShapeRenderer.fillRect(b.getX() + 1, b.getY() + 1, b.getWidth() - 2, b.getHeight() - 2, e.dark, alphaMult);
				TextRenderer t = new TextRenderer(e.font, e.text);
				t.setColor(e.color);
				t.render(alphaMult);
				// The label is anchored 6 in from the left edge and 3 down from the top.
				t.renderAt(b.getX() + 6f, b.getY() + b.getHeight() - 3f);
				continue;
			}
			TextRenderer t = renderer(e);
			t.setColor(e.color);
			t.render(alphaMult);
			t.renderAt(b.getX(), b.getY() + b.getHeight());
			// Offsets are measured along one line, so highlights are drawn only for paragraphs
			// that wrap to exactly one line; longer paragraphs stay plain.
			if (e.highlightColor == null || t.getLines().size() != 1) continue;
			BitmapFont f = BitmapFont.getFont(e.font);
			for (String h : e.highlights) {
				int at = e.text.lastIndexOf(h);
				if (at < 0) continue;
				TextRenderer ht = new TextRenderer(e.font, h);
				ht.setScale(e.scale);
				ht.setColor(e.highlightColor);
				ht.render(alphaMult);
				// The x offset is the font width of the text before the match, times the scale;
				// for example, a prefix 40 wide at scale 0.75 puts the highlight 30 to the right.
				ht.renderAt(b.getX() + f.getWidth(e.text.substring(0, at)) * e.scale, b.getY() + b.getHeight());
			}
		}
	}
}
