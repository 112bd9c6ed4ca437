/*
 * Gathers one frame's keyboard and mouse events from LWJGL's queues into a list, keyboard events
 * first and then mouse events, so handlers can scan and consume them in order. isKeyDown and
 * consumeAll apply the per-event checks across the whole frame.
 */
package com.fs.starfarer.util.input;

import java.util.ArrayList;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * The input events of one frame.
 */
public class InputEventList extends ArrayList<InputEvent> {
	private static final long serialVersionUID = 1L;

	/** Reads the events LWJGL queued since the last frame; the mouse's place is a move event every frame. */
	public static InputEventList poll() {
		InputEventList events = new InputEventList();
		boolean moved = false;
		// Keyboard events are stamped with the cursor position at poll time, or 0,0 when no mouse
		// has been created.
		while (Keyboard.isCreated() && Keyboard.next()) {
			events.add(new InputEvent(Keyboard.getEventKeyState() ? InputEvent.Type.KEY_DOWN : InputEvent.Type.KEY_UP,
					Keyboard.getEventKey(), Mouse.isCreated() ? Mouse.getX() : 0, Mouse.isCreated() ? Mouse.getY() : 0));
		}
		while (Mouse.isCreated() && Mouse.next()) {
			int button = Mouse.getEventButton();
			// LWJGL reports button -1 for motion without a button change, so any negative button
			// becomes a move event.
			InputEvent.Type type = button < 0 ? InputEvent.Type.MOUSE_MOVE
					: Mouse.getEventButtonState() ? InputEvent.Type.MOUSE_DOWN : InputEvent.Type.MOUSE_UP;
			events.add(new InputEvent(type, button, Mouse.getEventX(), Mouse.getEventY()));
			moved |= type == InputEvent.Type.MOUSE_MOVE;
		}
		// When the queue held no motion, a move event at the current position is added, so every
		// frame with a mouse carries the cursor's place.
		if (Mouse.isCreated() && !moved) events.add(new InputEvent(InputEvent.Type.MOUSE_MOVE, -1, Mouse.getX(), Mouse.getY()));
		return events;
	}

	public void consumeAll() {
		for (InputEvent event : this) event.consume();
	}

	/**
	 * True if any unconsumed KEY_DOWN for this key came in this frame; a press that a handler has
	 * consumed does not count.
	 */
	public boolean isKeyDown(int key) {
		for (InputEvent event : this) {
			if (event.isKeyDown(key)) return true;
		}
		return false;
	}
}
