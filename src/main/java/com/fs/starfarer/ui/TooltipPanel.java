/*
 * Displays a text renderer's lines inside the element. The renderer's wrap width follows the
 * element's width, and drawing starts at the element's top edge. A single line can be centred.
 * With an additive colour set, the text is drawn a second time additively in that colour, and the
 * renderer's colours are put back afterwards.
 */
package com.fs.starfarer.ui;

import java.awt.Color;

import com.fs.graphics.text.BitmapFont;
import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.api.ui.Alignment;

/**
 * Text in a bitmap font in the element's box, hanging from its top edge, with the renderer's
 * highlights; an additive colour draws the text again over itself.
 */
public class TooltipPanel extends UIComponent {

	private final TextRenderer renderer;
	private final String font;
	private Alignment alignment;
	private Color additiveColor = null;

	public TooltipPanel(String text, String font, Color color, boolean wordWrap, Alignment alignment) {
		this.font = font;
		this.alignment = alignment;
		renderer = new TextRenderer(font, text);
		renderer.setColor(color);
		renderer.setWordWrap(wordWrap);
	}

	public TextRenderer getRenderer() {
		return renderer;
	}

	public String getText() {
		return renderer.getText();
	}

	public void setText(String text) {
		renderer.setText(text);
	}

	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}

	public void setAdditiveColor(Color additiveColor) {
		this.additiveColor = additiveColor;
	}

	/** Wraps the text at the width and takes the height it needs. */
	public void autoSizeToWidth(float width) {
		// Giving the renderer an unbounded height makes the wrap depend on the width alone. The
		// element's height then becomes whatever height the wrapped text needs.
		renderer.setSize(width, Float.MAX_VALUE);
		setSize(width, renderer.getTextHeight());
	}

	@Override
	public void sizeChanged(float width, float height) {
		// This keeps the wrap width in step with any resize, but only the width is passed on.
		renderer.setSize(width, Float.MAX_VALUE);
	}

	@Override
	protected void renderImpl(float alphaMult) {
		Rect r = getPosition();
		float x = r.getX();
		if (alignment == Alignment.MID && renderer.getLines().size() == 1) {
			float w = BitmapFont.getFont(font).getWidth(renderer.getLines().get(0));
			x += (r.getWidth() - w) / 2f;
		}
		// The text is drawn from the top edge, so a box taller than the text leaves the spare
		// space at the bottom.
		float y = r.getY() + r.getHeight();
		renderer.setAdditive(false);
		renderer.render(alphaMult);
		renderer.renderAt(x, y);
		if (additiveColor == null) return;
		// The colours are saved first so the additive pass can restore them, and the next frame
		// starts from the base colours again.
		Color [] colors = renderer.getHighlightColors();
		Color base = renderer.getColor();
		renderer.setColor(additiveColor);
		renderer.setHighlightColor(additiveColor);
		renderer.setAdditive(true);
		renderer.renderAt(x, y);
		renderer.setAdditive(false);
		renderer.setColor(base);
		renderer.setHighlightColors(colors);
	}
}
