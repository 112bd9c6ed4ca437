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
	private float width = Float.MAX_VALUE;
	private float height = Float.MAX_VALUE;
	private boolean wordWrap = true;
	private float leading = 0f;
	private float scale = 1f;
	private Color color = Color.white;
	private float alphaMult = 1f;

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

	/** Sets the alpha the next renderAt draws with. */
	public void render(float alphaMult) {
		this.alphaMult = alphaMult;
	}

	/** The lines as they will be drawn: those that fit the box's height. */
	public List<String> getLines() {
		List<String> lines = new ArrayList<String>();
		for (String paragraph : text.split("\n", -1)) {
			if (!wordWrap) {
				lines.add(paragraph);
				continue;
			}
			String line = "";
			for (String word : paragraph.split(" ")) {
				String next = line.isEmpty() ? word : line + " " + word;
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
		int fit = Math.max(1, (int) (height / lineStep));
		return lines.size() > fit ? lines.subList(0, fit) : lines;
	}

	public float getTextHeight() {
		return getLines().size() * (font.getLineHeight() + leading) * scale;
	}

	public void renderAt(float x, float y) {
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		font.getPage().bind();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
				(byte) (color.getAlpha() * Math.max(0f, Math.min(1f, alphaMult))));
		float tw = font.getScaleW();
		float th = font.getScaleH();
		float penY = y;
		GL11.glBegin(GL11.GL_QUADS);
		for (String line : getLines()) {
			float penX = x;
			for (char c : line.toCharArray()) {
				BitmapFont.Glyph g = font.getGlyph(c);
				if (g == null) continue;
				if (c != ' ') {
					float x0 = penX + g.xoffset * scale;
					float y0 = penY - g.yoffset * scale;
					float x1 = x0 + g.width * scale;
					float y1 = y0 - g.height * scale;
					float u0 = g.x / tw, u1 = (g.x + g.width) / tw;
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
			penY -= (font.getLineHeight() + leading) * scale;
		}
		GL11.glEnd();
	}
}
