package com.fs.starfarer.ui;

import com.fs.starfarer.util.input.InputEventList;

/**
 * A screen element at a position: advanced, given the frame's input and rendered.
 */
public abstract class UIComponent {

	private final Rect position = new Rect(0, 0, 0, 0);

	public Rect getPosition() {
		return position;
	}

	public void setPosition(float x, float y, float width, float height) {
		position.set(x, y, width, height);
	}

	public void advance(float amount) {
		advanceImpl(amount);
	}

	public void processInput(InputEventList events) {
		processInputImpl(events);
	}

	public void render(float alphaMult) {
		renderImpl(alphaMult);
	}

	protected abstract void advanceImpl(float amount);

	protected abstract void processInputImpl(InputEventList events);

	protected abstract void renderImpl(float alphaMult);
}
