/*
 * A rectangle whose corner is either absolute (set, setLocation) or anchored to a parent rectangle
 * (inBL, inTL, inLMid, inRMid). An anchored corner is worked out afresh on each getX or getY call,
 * so it follows the parent as the parent moves or resizes. A size change is passed on to the
 * owning component. Without a parent, anchoring measures from the origin against a zero-sized box.
 */
package com.fs.starfarer.ui;

import com.fs.starfarer.util.input.InputEvent;

/**
 * A rectangle on screen: its lower left corner and size. Placed in a parent (inBL, inTL, inLMid,
 * inRMid) its corner follows the parent's rectangle.
 */
public class Rect {

	private static enum Anchor { BL, TL, LMID, RMID }

	private float x;
	private float y;
	private float width;
	private float height;
	private UIComponent owner = null;
	private Rect parent = null;
	private Anchor anchor = null;

	public Rect(float x, float y, float width, float height) {
		set(x, y, width, height);
	}

	public void set(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// Setting absolute coordinates drops any anchor, so the rectangle stops following its
		// parent.
		anchor = null;
	}

	public void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
		anchor = null;
	}

	/** The component told of size changes. */
	void setOwner(UIComponent owner) {
		this.owner = owner;
	}

	/** The rectangle the in... placements are relative to. */
	void setParent(Rect parent) {
		this.parent = parent;
	}

	/** Keeps the corner; the owner hears of a change. */
	public Rect setSize(float width, float height) {
		// sizeChanged fires only when a dimension actually differs, so repeated same-size calls
		// never reach the owner.
		boolean changed = width != this.width || height != this.height;
		this.width = width;
		this.height = height;
		if (changed && owner != null) owner.sizeChanged(width, height);
		return this;
	}

	/**
	 * The stored x and y become offsets read through the anchor; they no longer hold the screen
	 * position.
	 */
	private Rect place(Anchor anchor, float x, float y) {
		this.anchor = anchor;
		this.x = x;
		this.y = y;
		return this;
	}

	/** x, y from the parent's lower left corner. */
	public Rect inBL(float x, float y) {
		return place(Anchor.BL, x, y);
	}

	/** x right of the parent's left edge, y down from its top edge. */
	public Rect inTL(float x, float y) {
		return place(Anchor.TL, x, y);
	}

	/** x from the parent's left edge, centred on its height. */
	public Rect inLMid(float x) {
		return place(Anchor.LMID, x, 0);
	}

	/** x from the parent's right edge, centred on its height. */
	public Rect inRMid(float x) {
		return place(Anchor.RMID, x, 0);
	}

	public float getX() {
		// Unanchored rectangles return x as stored. The anchored cases add the parent's corner, or
		// 0 without a parent.
		if (anchor == null) return x;
		float px = parent == null ? 0 : parent.getX();
		// Here x measures the gap between the two right edges. With a parent at x 100 and 300
		// wide, a child 50 wide, and inRMid(10): 100 + 300 - 50 - 10 = 340.
		if (anchor == Anchor.RMID) return px + (parent == null ? 0 : parent.getWidth()) - width - x;
		return px + x;
	}

	public float getY() {
		if (anchor == null) return y;
		float py = parent == null ? 0 : parent.getY();
		float ph = parent == null ? 0 : parent.getHeight();
		if (anchor == Anchor.BL) return py + y;
		// Here y measures down from the parent's top to the child's top. With a parent at y 0 and
		// 200 high, a child 40 high, and inTL(0, 20): 200 - 40 - 20 = 140.
		if (anchor == Anchor.TL) return py + ph - height - y;
		// LMID and RMID centre vertically. With a parent 200 high and a child 40 high, the child
		// sits 80 above the parent's bottom.
		return py + (ph - height) / 2f;
	}

	public float getCenterX() {
		return getX() + width / 2f;
	}

	public float getCenterY() {
		return getY() + height / 2f;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public boolean containsPoint(float px, float py) {
		float x = getX(), y = getY();
		// All four edges count as inside, so a point exactly on the border is contained.
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}

	/** Whether the event's mouse position is inside. */
	public boolean containsEvent(InputEvent event) {
		return containsPoint(event.getX(), event.getY());
	}

	public boolean intersects(Rect other) {
		// The comparisons are strict, so rectangles that only share an edge do not intersect.
		return getX() < other.getX() + other.getWidth() && other.getX() < getX() + width
				&& getY() < other.getY() + other.getHeight() && other.getY() < getY() + height;
	}
}
