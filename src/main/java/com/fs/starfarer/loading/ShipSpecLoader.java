/*
 * Loads the hull styles from one JSON file, then every .ship and .variant file in name order. Each
 * spec goes into SpecStore under the id read from the file itself, not the file name.
 */
package com.fs.starfarer.loading;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

import com.fs.starfarer.loading.specs.HullStyle;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.ShipHullSpec;
import com.fs.starfarer.loading.specs.SoundSpec;

/**
 * Reads the hull styles, hulls (data/hulls/*.ship) and variants (data/variants/*.variant) into
 * SpecStore.
 */
public class ShipSpecLoader {

	public static void loadAll() throws IOException {
		JSONObject styles = LoadingUtils.loadJSON("data/config/hull_styles.json");
		for (Iterator<java.lang.String> i = styles.keys(); i.hasNext();) {
			java.lang.String id = i.next();
			SpecStore.putSpec(HullStyle.class, id, new HullStyle(id, styles.getJSONObject(id)));
			JSONObject sounds = styles.getJSONObject(id).optJSONObject("componentSounds");
			// A style's componentSounds, when present, becomes a SoundSpec under the style's own
			// id.
			if (sounds != null) SpecStore.putSpec(SoundSpec.class, id, new SoundSpec(id, sounds));
		}
		for (java.lang.String path : LoadingUtils.listFiles("data/hulls", ".ship")) {
			ShipHullSpec hull = new ShipHullSpec(LoadingUtils.loadJSON(path));
			// A later file with the same hull id replaces the earlier spec.
			SpecStore.putSpec(ShipHullSpec.class, hull.getHullId(), hull);
		}
		for (java.lang.String path : LoadingUtils.listFiles("data/variants", ".variant")) {
			HullVariantSpec variant = new HullVariantSpec(LoadingUtils.loadJSON(path));
			SpecStore.putSpec(HullVariantSpec.class, variant.getVariantId(), variant);
		}
	}
}
