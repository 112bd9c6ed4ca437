/*
 * Loads a text-format bitmap font into memory and caches one instance per path. The private
 * constructor reads the file line by line, splits each line into key=value pairs, and fills in the
 * line height, the page size, the page texture and a map from character code to Glyph. Callers
 * then look up glyphs by char and measure strings by summing advances.
 */
package com.fs.graphics.text;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.loading.LoadingUtils;

/**
 * A bitmap font in the text .fnt format: a page image, a line height and the glyphs' cells.
 */
public class BitmapFont {

	/** A glyph's cell on the page, its offset from the pen and how far it moves the pen. */
	public static class Glyph {
		/**
		 * Pixel values from the file: x, y, width and height locate the cell on the page, with y
		 * counted from the page's top.
		 */
		public int x, y, width, height, xoffset, yoffset, xadvance;
	}

	/**
	 * Fonts stay cached for the life of the program; a failed load is not cached.
	 */
	private static final Map<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();

	private final Map<Integer, Glyph> glyphs = new HashMap<Integer, Glyph>();
	private int lineHeight;
	private int scaleW;
	private int scaleH;
	private Texture page;

	/** One font per path. */
	public static synchronized BitmapFont getFont(String path) {
		BitmapFont font = fonts.get(path);
		if (font == null) {
			try {
				font = new BitmapFont(path);
			} catch (IOException e) {
				// Read errors and a missing page surface as unchecked exceptions.
				throw new RuntimeException("Unable to load font " + path + ": " + e.getMessage(), e);
			}
			fonts.put(path, font);
		}
		return font;
	}

	private BitmapFont(String path) throws IOException {
		// The page file name is relative to the .fnt file: the path fonts/small.fnt gives the dir
		// fonts/.
		String dir = path.contains("/") ? path.substring(0, path.lastIndexOf('/') + 1) : "";
		for (String line : LoadingUtils.loadText(path).split("\r?\n")) {
			Map<String, String> values = parse(line);
			// Lines of any other kind are skipped. A missing key makes parseInt throw
			// NumberFormatException.
			if (line.startsWith("common ")) {
				lineHeight = Integer.parseInt(values.get("lineHeight"));
				scaleW = Integer.parseInt(values.get("scaleW"));
				scaleH = Integer.parseInt(values.get("scaleH"));
			} else if (line.startsWith("page ")) {
				// If several page lines appear, the last one wins.
				page = TextureLoader.getTexture(dir + values.get("file"));
			} else if (line.startsWith("char ")) {
				Glyph g = new Glyph();
				g.x = Integer.parseInt(values.get("x"));
				g.y = Integer.parseInt(values.get("y"));
				g.width = Integer.parseInt(values.get("width"));
				g.height = Integer.parseInt(values.get("height"));
				g.xoffset = Integer.parseInt(values.get("xoffset"));
				g.yoffset = Integer.parseInt(values.get("yoffset"));
				g.xadvance = Integer.parseInt(values.get("xadvance"));
				// Keyed by the character code in id; a repeated id replaces the earlier glyph.
				glyphs.put(Integer.parseInt(values.get("id")), g);
			}
		}
		// A font without a page cannot draw, so loading fails.
		if (page == null) throw new IOException("No page in " + path);
	}

	private static Map<String, String> parse(String line) {
		Map<String, String> values = new HashMap<String, String>();
		// Parts with no = or with = in first place are dropped, and quotes are stripped, so
		// file="a.png" gives a.png.
		for (String part : line.trim().split("\\s+")) {
			int eq = part.indexOf('=');
			if (eq > 0) values.put(part.substring(0, eq), part.substring(eq + 1).replace("\"", ""));
		}
		return values;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	/** The glyph, or that of '?' for a character the font lacks. */
	public Glyph getGlyph(char c) {
		Glyph g = glyphs.get((int) c);
		// Returns null when the font has neither the character nor '?'.
		return g != null ? g : glyphs.get((int) '?');
	}

	public Texture getPage() {
		return page;
	}

	public int getScaleW() {
		return scaleW;
	}

	public int getScaleH() {
		return scaleH;
	}

	/**
	 * The width is in unscaled pixels: the sum of xadvance, ignoring offsets and characters that
	 * have no glyph.
	 */
	public float getWidth(String text) {
		float w = 0;
		for (char c : text.toCharArray()) {
			Glyph g = getGlyph(c);
			if (g != null) w += g.xadvance;
		}
		return w;
	}
}
