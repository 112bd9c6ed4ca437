/*
 * Keeps an ordered list of children. add links each child's Rect to this container's Rect so that
 * anchored placements follow it. Children are advanced and drawn first to last, and get input last
 * to first, so the one drawn on top can consume an event before those beneath see it. Each pass
 * walks a copy of the list, so children may be added or removed during it.
 */
package com.fs.starfarer.ui;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.util.input.InputEventList;

/**
 * A UI element holding others: placed relative to it, advanced and drawn in order (the last on
 * top), and given the input top first.
 */
public class ViewContainer extends UIComponent {

	private final List<UIComponent> children = new ArrayList<UIComponent>();

	/** Adds the child; returns its position to size and place it in this one. */
	public Rect add(UIComponent child) {
		children.add(child);
		child.setParent(this);
		// This links the child's placements to this container's Rect. The returned Rect is the one
		// to size and anchor.
		child.getPosition().setParent(getPosition());
		return child.getPosition();
	}

	public void remove(UIComponent child) {
		children.remove(child);
		child.setParent(null);
	}

	public void clearChildren() {
		for (UIComponent child : getChildrenCopy()) remove(child);
	}

	public List<UIComponent> getChildrenCopy() {
		return new ArrayList<UIComponent>(children);
	}

	/** Moves the child to be drawn last. */
	public void bringToTop(UIComponent child) {
		// Nothing happens to a component that is not a child.
		if (children.remove(child)) children.add(child);
	}

	@Override
	protected void advanceImpl(float amount) {
		for (UIComponent child : getChildrenCopy()) child.advance(amount);
	}

	@Override
	protected void processInputImpl(InputEventList events) {
		List<UIComponent> copy = getChildrenCopy();
		// Reverse order hands events to the top-most child first.
		for (int i = copy.size() - 1; i >= 0; i--) copy.get(i).processInput(events);
	}

	@Override
	protected void renderImpl(float alphaMult) {
		for (UIComponent child : getChildrenCopy()) child.render(alphaMult);
	}
}
