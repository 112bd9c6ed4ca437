/*
 * Pairs a Behavior value with the raw JSON settings for it; both are set in the constructor, and
 * getParams returns the settings object itself.
 */
package com.fs.starfarer.loading.specs;

import org.json.JSONObject;

/**
 * A special way a projectile flies, with its settings.
 */
public class ProjectileBehaviorSpec {

	/** Special flight behaviours; none are in use yet. */
	public static enum Behavior {
	}

	private Behavior behavior;
	private JSONObject params;

	public ProjectileBehaviorSpec(Behavior behavior, JSONObject params) {
		this.behavior = behavior;
		this.params = params;
	}

	public JSONObject getParams() {
		return params;
	}
}
