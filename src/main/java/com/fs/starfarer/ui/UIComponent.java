/*
 * The base of all screen elements. Each element owns a Rect, registered so that size changes call
 * sizeChanged, plus an optional parent container and an optional tooltip. advance, processInput
 * and render pass through to the overridable Impl methods. processInput also shows or hides the
 * tooltip from unconsumed mouse moves after the element's own handling.
 */
package com.fs.starfarer.ui;

import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

/**
 * A screen element at a position: advanced, given the frame's input and rendered. In a
 * ViewContainer it has a parent; with a tooltip, the mouse moving over it shows the tooltip.
 */
public abstract class UIComponent {

	private final Rect position = new Rect(0, 0, 0, 0);
	private ViewContainer parent = null;
	private StandardTooltipV2 tooltip = null;

	public UIComponent() {
		// Registering as owner makes every Rect.setSize that changes the size call sizeChanged,
		// which subclasses override to relayout.
		position.setOwner(this);
	}

	public Rect getPosition() {
		return position;
	}

	public void setPosition(float x, float y, float width, float height) {
		position.set(x, y, width, height);
	}

	/** The size, keeping the corner; returns the position to place it by. */
	public Rect setSize(float width, float height) {
		// The returned Rect lets callers chain a placement, as in setSize(w, h).inTL(x, y).
		return position.setSize(width, height);
	}

	/** Called when the size changes. */
	public void sizeChanged(float width, float height) {
	}

	public float getWidth() {
		return position.getWidth();
	}

	public float getHeight() {
		return position.getHeight();
	}

	public float getCenterX() {
		return position.getCenterX();
	}

	public float getCenterY() {
		return position.getCenterY();
	}

	public ViewContainer getParent() {
		return parent;
	}

	void setParent(ViewContainer parent) {
		this.parent = parent;
	}

	/** The tooltip shown while the mouse is over the element; it shows at once, whatever the delay. */
	public void setTooltip(float delay, StandardTooltipV2 tooltip) {
		this.tooltip = tooltip;
	}

	public StandardTooltipV2 getTooltip() {
		return tooltip;
	}

	/** Puts the tooltip's lower left corner at x, y from the anchor's center. */
	public void setTooltipPositionRelativeToAnchor(float x, float y, UIComponent anchor) {
		// This does nothing while no tooltip is set, and uses the anchor's centre at the moment of
		// the call.
		if (tooltip != null) tooltip.setLocation(anchor.getCenterX() + x, anchor.getCenterY() + y);
	}

	public void advance(float amount) {
		advanceImpl(amount);
	}

	public void processInput(InputEventList events) {
		// The element's own handling runs first. A move it consumes is then ignored for the
		// tooltip.
		processInputImpl(events);
		if (tooltip == null) return;
		for (InputEvent event : events) {
			if (event.isConsumed() || !event.isMouseMoveEvent()) continue;
			// Each unconsumed move toggles the tooltip, so the last move in the list decides
			// whether it ends up shown.
			if (position.containsEvent(event)) tooltip.show(this, event.getX(), event.getY());
			else tooltip.hide();
		}
	}

	public void render(float alphaMult) {
		renderImpl(alphaMult);
	}

	/** Nothing to advance unless a component says otherwise. */
	protected void advanceImpl(float amount) {
	}

	/** No input handled unless a component says otherwise. */
	protected void processInputImpl(InputEventList events) {
	}

	protected abstract void renderImpl(float alphaMult);
}
