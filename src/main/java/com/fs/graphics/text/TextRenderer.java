/*
 * getLines splits the text into paragraphs at newlines, wraps each one by measured width when wrap
 * is on, and cuts the result to as many lines as the box height holds. getCharColors lays the base
 * colour and the highlight colours over those same lines joined by newlines. renderAt walks the
 * lines character by character in step with that colour array, emitting one textured quad per
 * glyph from the font's page. The alpha set through render and every other setting are read at
 * draw time.
 */
package com.fs.graphics.text;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

/**
 * Draws text in a bitmap font inside a box: lines broken at newlines and, with word wrap, at the
 * box's width; the text hangs from its top left corner.
 */
public class TextRenderer {

	private final BitmapFont font;
	private String text;
	/**
	 * Unbounded by default: there is no wrap width and no height limit.
	 */
	private float width = Float.MAX_VALUE;
	private float height = Float.MAX_VALUE;
	private boolean wordWrap = true;
	/**
	 * Extra space between lines, in font pixels before scaling.
	 */
	private float leading = 0f;
	private float scale = 1f;
	private Color color = Color.white;
	private float alphaMult = 1f;
	private boolean additive = false;
	private boolean renderFlag = false;
	private String [] highlights = new String [0];
	private Color [] highlightColors = new Color [] {Color.white};

	public TextRenderer(String fontName, String text) {
		this.font = BitmapFont.getFont(fontName);
		this.text = text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setWordWrap(boolean wordWrap) {
		this.wordWrap = wordWrap;
	}

	public void setLeading(float leading) {
		this.leading = leading;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	/** Draws with additive blending. */
	public void setAdditive(boolean additive) {
		this.additive = additive;
	}

	/** A flag kept for the text's owner; drawing does not read it. */
	public void setRenderFlag(boolean renderFlag) {
		this.renderFlag = renderFlag;
	}

	public boolean getRenderFlag() {
		return renderFlag;
	}

	public void setHighlight(String text) {
		setHighlights(new String [] {text});
	}

	/**
	 * Parts of the text drawn in the highlight colours: each is looked for after the one before
	 * it, and takes the colour at its index (the last colour when there are fewer).
	 */
	public void setHighlights(String [] highlights) {
		this.highlights = highlights;
	}

	public String [] getHighlights() {
		return highlights;
	}

	public void setHighlightColor(Color color) {
		setHighlightColors(new Color [] {color});
	}

	public void setHighlightColors(Color [] colors) {
		highlightColors = colors;
	}

	public Color [] getHighlightColors() {
		return highlightColors;
	}

	/** The colour of each character of the lines joined by newlines. */
	public Color [] getCharColors() {
		String joined = String.join("\n", getLines());
		// Built over the same joined string that renderAt walks, so index i is the i-th character
		// drawn, with one slot for each line break.
		Color [] colors = new Color [joined.length()];
		java.util.Arrays.fill(colors, color);
		int from = 0;
		for (int i = 0; i < highlights.length; i++) {
			if (highlights[i] == null || highlights[i].isEmpty()) continue;
			// Each search starts after the previous match: in "5 ships, 5 crew", the highlights 5
			// and crew colour the first 5 and crew. A highlight that is not found is skipped and
			// does not move from.
			int at = joined.indexOf(highlights[i], from);
			if (at < 0) continue;
			// With the highlight colours {yellow}, every highlight gets yellow.
			Color c = highlightColors[Math.min(i, highlightColors.length - 1)];
			for (int j = at; j < at + highlights[i].length(); j++) colors[j] = c;
			from = at + highlights[i].length();
		}
		return colors;
	}

	/** Sets the alpha the next renderAt draws with. */
	public void render(float alphaMult) {
		this.alphaMult = alphaMult;
	}

	/** The lines as they will be drawn: those that fit the box's height. */
	public List<String> getLines() {
		List<String> lines = new ArrayList<String>();
		// The -1 limit keeps trailing empty paragraphs, so text that ends in a newline ends with
		// an empty line.
		for (String paragraph : text.split("\n", -1)) {
			if (!wordWrap) {
				lines.add(paragraph);
				continue;
			}
			String line = "";
			// Words are never split: a word wider than the box still goes on a line of its own.
			for (String word : paragraph.split(" ")) {
				String next = line.isEmpty() ? word : line + " " + word;
				// Measured in scaled pixels against the box width; the first word of a line is
				// always accepted.
				if (!line.isEmpty() && font.getWidth(next) * scale > width) {
					lines.add(line);
					line = word;
				} else {
					line = next;
				}
			}
			lines.add(line);
		}
		float lineStep = (font.getLineHeight() + leading) * scale;
		// Height 100, line height 20, leading 5 and scale 1 give a step of 25, so 4 lines fit; at
		// least one line is always kept.
		int fit = Math.max(1, (int) (height / lineStep));
		return lines.size() > fit ? lines.subList(0, fit) : lines;
	}

	public float getTextHeight() {
		return getLines().size() * (font.getLineHeight() + leading) * scale;
	}

	public void renderAt(float x, float y) {
		// x, y is the top left corner; penY moves down one scaled line step per line.
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		font.getPage().bind();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, additive ? GL11.GL_ONE : GL11.GL_ONE_MINUS_SRC_ALPHA);
		float tw = font.getScaleW();
		float th = font.getScaleH();
		float penY = y;
		Color [] colors = getCharColors();
		int index = 0;
		GL11.glBegin(GL11.GL_QUADS);
		for (String line : getLines()) {
			float penX = x;
			for (char c : line.toCharArray()) {
				// The index advances for every character, even one without a glyph, so it stays in
				// step with getCharColors.
				Color cc = colors[index++];
				BitmapFont.Glyph g = font.getGlyph(c);
				if (g == null) continue;
				// Spaces move the pen but draw nothing.
				if (c != ' ') {
					GL11.glColor4ub((byte) cc.getRed(), (byte) cc.getGreen(), (byte) cc.getBlue(),
							(byte) (cc.getAlpha() * Math.max(0f, Math.min(1f, alphaMult))));
					float x0 = penX + g.xoffset * scale;
					float y0 = penY - g.yoffset * scale;
					float x1 = x0 + g.width * scale;
					float y1 = y0 - g.height * scale;
					float u0 = g.x / tw, u1 = (g.x + g.width) / tw;
					// V is flipped because Texture uploads the page bottom row first while glyph y
					// counts from the top: with a page height of 256, y 0 and height 16 give v0 1
					// and v1 0.9375.
					float v0 = 1f - g.y / th, v1 = 1f - (g.y + g.height) / th;
					GL11.glTexCoord2f(u0, v0);
					GL11.glVertex2f(x0, y0);
					GL11.glTexCoord2f(u1, v0);
					GL11.glVertex2f(x1, y0);
					GL11.glTexCoord2f(u1, v1);
					GL11.glVertex2f(x1, y1);
					GL11.glTexCoord2f(u0, v1);
					GL11.glVertex2f(x0, y1);
				}
				penX += g.xadvance * scale;
			}
			// Skips the colour slot of the newline that joined this line to the next.
			index++;
			penY -= (font.getLineHeight() + leading) * scale;
		}
		GL11.glEnd();
	}
}
