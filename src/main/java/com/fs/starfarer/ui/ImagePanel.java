/*
 * Shows one image loaded from a path. The element starts at the image's own size, and each render
 * stretches the sprite to the element's current size and draws it at the element's corner.
 */
package com.fs.starfarer.ui;

import com.fs.graphics.Sprite;

/** An image filling the element's box. */
public class ImagePanel extends UIComponent {

	private final Sprite sprite;

	public ImagePanel(String path) {
		sprite = new Sprite(path);
		setSize(sprite.getWidth(), sprite.getHeight());
	}

	public Sprite getSprite() {
		return sprite;
	}

	@Override
	protected void renderImpl(float alphaMult) {
		// The sprite is resized on every render, so a later setSize on the element scales the
		// image.
		sprite.setSize(getWidth(), getHeight());
		sprite.setAlphaMult(alphaMult);
		sprite.render(getPosition().getX(), getPosition().getY());
	}
}
