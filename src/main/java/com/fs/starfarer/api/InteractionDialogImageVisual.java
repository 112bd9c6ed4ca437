/*
 * Immutable value holding a sprite name and the width and height to show it at; all fields are set
 * once in the constructor.
 */
package com.fs.starfarer.api;

/**
 * The picture an interaction dialog shows for an entity, with its size.
 */
public class InteractionDialogImageVisual {

	private final String spriteName;
	private final float width;
	private final float height;

	public InteractionDialogImageVisual(String spriteName, float width, float height) {
		this.spriteName = spriteName;
		this.width = width;
		this.height = height;
	}

	public String getSpriteName() {
		return spriteName;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
