/*
 * Builds a corona as a BaseTerrain band from the star's radius out to that radius plus bandWidth,
 * so radius 200 and width 300 give 200 and 500, flagged for CR drain that weakens with range.
 */
package com.fs.starfarer.api.impl.campaign.terrain;

import java.util.EnumSet;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.TerrainAIFlags;

/** The corona of a star: it drains CR, less so further out. */
public class StarCoronaTerrainPlugin extends BaseTerrain {

	public StarCoronaTerrainPlugin(SectorEntityToken star, float bandWidth) {
		super(star, star.getRadius(), star.getRadius() + bandWidth,
				EnumSet.of(TerrainAIFlags.CR_DRAIN, TerrainAIFlags.EFFECT_DIMINISHED_WITH_RANGE));
	}
}
