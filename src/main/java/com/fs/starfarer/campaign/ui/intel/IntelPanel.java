/*
 * Collects the tooltips a plugin builds for the intel screen's large description, together with
 * the offsets they were placed at. createUIElement makes a tooltip, and addUIElement records it
 * and returns a handle whose inTL sets the offset. render draws each tooltip at its offset from a
 * given top-left corner.
 */
package com.fs.starfarer.campaign.ui.intel;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.PositionAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

/** The intel screen's large description: tooltips placed from its top left corner. */
public class IntelPanel implements CustomPanelAPI {

	/** A tooltip and its offset. */
	public static class Placed implements PositionAPI {
		private final IntelTooltip tooltip;
		/**
		 * The offset stays 0,0 when inTL is never called.
		 */
		private float x, y;

		Placed(IntelTooltip tooltip) {
			this.tooltip = tooltip;
		}

		public PositionAPI inTL(float x, float y) {
			this.x = x;
			this.y = y;
			return this;
		}

		public IntelTooltip getTooltip() {
			return tooltip;
		}
	}

	private final List<Placed> elements = new ArrayList<Placed>();

	public TooltipMakerAPI createUIElement(float width, float height, boolean withScroller) {
		// The height and scroller arguments are ignored; only the width shapes the tooltip.
		return new IntelTooltip(width);
	}

	public PositionAPI addUIElement(TooltipMakerAPI element) {
		// The cast means only IntelTooltip elements can be added; any other TooltipMakerAPI throws
		// ClassCastException.
		Placed placed = new Placed((IntelTooltip) element);
		elements.add(placed);
		return placed;
	}

	public List<Placed> getElements() {
		return elements;
	}

	public void render(float left, float top, float bottom, float alphaMult) {
		// Offsets grow rightward and downward, so x is added to left and y is subtracted from top.
		for (Placed p : elements) p.tooltip.render(left + p.x, top - p.y, bottom, alphaMult);
	}
}
