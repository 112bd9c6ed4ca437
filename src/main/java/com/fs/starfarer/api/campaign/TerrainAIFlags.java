/*
 * Flags that a terrain plugin answers through hasAIFlag for the fleet AI.
 */
package com.fs.starfarer.api.campaign;

/** What the fleet AI should know of a terrain. */
public enum TerrainAIFlags {
	CR_DRAIN,
	TILE_BASED,
	EFFECT_DIMINISHED_WITH_RANGE,
	AVOID_VERY_CAREFULLY,
	DANGEROUS_UNLESS_GO_SLOW,
	NOT_SUPER_DANGEROUS_UNLESS_GO_SLOW
}
