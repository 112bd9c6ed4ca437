package com.fs.starfarer.loading.specs;

/**
 * An engine flame's slot, as the contrails name it: EngineSlot2 is the same slot under the
 * loader's name, so the two are one class.
 */
public class EngineSlot {

	/** How an engine's flame and contrail blend: GLOW adds light, the others cover. */
	public static enum BlendMode {
		GLOW,
		NORMAL,
	}
}
