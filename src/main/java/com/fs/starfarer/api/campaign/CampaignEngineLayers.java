/*
 * Declared in drawing order, with terrain lowest and ABOVE over the fleets.
 */
package com.fs.starfarer.api.campaign;

/**
 * The campaign map's drawing layers, from the bottom up.
 */
public enum CampaignEngineLayers {
	TERRAIN,
	PLANETS,
	JUMP_POINTS,
	STATIONS,
	FLEETS,
	ABOVE
}
