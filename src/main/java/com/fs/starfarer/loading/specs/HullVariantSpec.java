package com.fs.starfarer.loading.specs;

import org.json.JSONObject;

import com.fs.starfarer.loading.SpecStore;

/**
 * A variant from data/variants/*.variant: a hull with its name and fit.
 */
public class HullVariantSpec {

	private final String variantId;
	private final String displayName;
	private final ShipHullSpec hullSpec;

	public HullVariantSpec(JSONObject json) {
		variantId = json.getString("variantId");
		displayName = json.getString("displayName");
		hullSpec = SpecStore.getSpec(ShipHullSpec.class, json.getString("hullId"));
	}

	public String getVariantId() {
		return variantId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public ShipHullSpec getHullSpec() {
		return hullSpec;
	}
}
