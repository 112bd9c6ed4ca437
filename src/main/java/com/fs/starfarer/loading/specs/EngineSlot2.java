/*
 * Describes an engine flame on a hull by a named position, a style, a width, a length and an
 * angle, with an optional StyleSpec for CUSTOM flames that either setStyleSpec overload installs.
 */
package com.fs.starfarer.loading.specs;

import org.json.JSONObject;

/**
 * An engine flame on a hull: where it is, its style, size and direction.
 */
public class EngineSlot2 extends EngineSlot {

	public static enum Style {
		MIDLINE,
		CUSTOM,
	}

	/** The look of a CUSTOM engine flame, as its JSON gives it. */
	public static class StyleSpec {
		private final String id;
		private final JSONObject json;

		public StyleSpec(String id, JSONObject json) {
			this.id = id;
			this.json = json;
		}
	}

	private EngineSlotPosition position;
	private Style style;
	private float width;
	private float length;
	private float angle;
	private StyleSpec styleSpec;

	/**
	 * Only this class's fields are set. The superclass is built by its no-argument constructor, so
	 * its inherited placement and blend keep their defaults.
	 */
	public EngineSlot2(EngineSlotPosition position, Style style, float width, float length, float angle) {
		this.position = position;
		this.style = style;
		this.width = width;
		this.length = length;
		this.angle = angle;
	}

	/**
	 * The arguments come in the order json then id, the reverse of StyleSpec's constructor. Each
	 * call replaces any earlier spec.
	 */
	public void setStyleSpec(JSONObject json, String id) {
		this.styleSpec = new StyleSpec(id, json);
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public void setStyleSpec(StyleSpec styleSpec) {
		this.styleSpec = styleSpec;
	}
}
