/*
 * Carries one input event's type, key or button code and cursor position, plus a consumed flag
 * that handlers set so later handlers pass it by. isKeyDown ignores consumed events, while the
 * other type checks look only at type and value.
 */
package com.fs.starfarer.util.input;

/**
 * One key or mouse event of a frame; a component that handles it consumes it.
 */
public class InputEvent {

	public static enum Type { KEY_DOWN, KEY_UP, MOUSE_DOWN, MOUSE_UP, MOUSE_MOVE }

	private final Type type;
	private final int value;
	private final int x;
	private final int y;
	/**
	 * Starts false, and once consume sets it nothing in the class clears it again.
	 */
	private boolean consumed = false;

	public InputEvent(Type type, int value, int x, int y) {
		this.type = type;
		this.value = value;
		this.x = x;
		this.y = y;
	}

	public Type getType() {
		return type;
	}

	/** The key code, or the mouse button. */
	public int getValue() {
		return value;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean isKeyDown(int key) {
		return type == Type.KEY_DOWN && value == key && !consumed;
	}

	public boolean isMouseMoveEvent() {
		return type == Type.MOUSE_MOVE;
	}

	/** A press of the left mouse button. */
	public boolean isLMBDownEvent() {
		return type == Type.MOUSE_DOWN && value == 0;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public void consume() {
		consumed = true;
	}
}
