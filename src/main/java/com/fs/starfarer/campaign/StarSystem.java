/*
 * A location with a centre entity, an anchor in hyperspace and a system type that defaults to
 * SINGLE. getStar returns the centre only when it is a planet marked as a star. The nested orbit
 * repositions a hyperspace entity each time it advances: it copies the direction from the system's
 * centre to an in-system entity and applies it around the anchor.
 */
package com.fs.starfarer.campaign;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.impl.campaign.procgen.StarSystemGenerator;

/**
 * A star system: its center (the star) and its anchor in hyperspace.
 */
public class StarSystem extends BaseLocation implements StarSystemAPI {

	/**
	 * Keeps a hyperspace entity at the system's anchor, offset toward where an entity stands in
	 * the system as seen from its center, at the given radius.
	 */
	public static class UpdateFromSystemLocationOrbit implements OrbitAPI {
		private final SectorEntityToken anchor;
		private final SectorEntityToken center;
		private final SectorEntityToken inSystem;
		private final BaseCampaignEntity entity;
		private final float radius;

		public UpdateFromSystemLocationOrbit(SectorEntityToken anchor, SectorEntityToken center,
				SectorEntityToken inSystem, BaseCampaignEntity entity, float radius) {
			this.anchor = anchor;
			this.center = center;
			this.inSystem = inSystem;
			this.entity = entity;
			this.radius = radius;
			// The entity is placed once at construction, so it is already in position before the
			// first advance.
			advance(0f);
		}

		public void advance(float amount) {
			Vector2f dir = Vector2f.sub(inSystem.getLocation(), center.getLocation(), null);
			// When the in-system entity sits on the centre, dir stays zero, so nothing divides by
			// zero and the entity is placed on the anchor itself.
			if (dir.lengthSquared() > 0) dir.normalise();
			// Example: an entity at (-1400, 600) from a centre at the origin gives a direction of
			// about (-0.919, 0.394). With a radius of 500, the entity goes about (-460, 197) from
			// the anchor.
			entity.setLocation(anchor.getLocation().x + dir.x * radius, anchor.getLocation().y + dir.y * radius);
		}
	}

	private SectorEntityToken center;
	private SectorEntityToken hyperspaceAnchor;
	private StarSystemGenerator.StarSystemType type = StarSystemGenerator.StarSystemType.SINGLE;

	public StarSystem(String name) {
		super(name);
	}

	public StarSystemGenerator.StarSystemType getType() {
		return type;
	}

	public void setType(StarSystemGenerator.StarSystemType type) {
		this.type = type;
	}

	/** The center, when it is a star. */
	public CampaignPlanet getStar() {
		// Returns null when the centre is unset or is not a star.
		if (center instanceof CampaignPlanet && ((CampaignPlanet) center).isStar()) return (CampaignPlanet) center;
		return null;
	}

	public SectorEntityToken getCenter() {
		return center;
	}

	public void setCenter(SectorEntityToken center) {
		this.center = center;
	}

	public List<CampaignTerrainAPI> getTerrainCopy() {
		// A new list is built on each call, so adding to or removing from it does not change the
		// location's own list.
		return new ArrayList<CampaignTerrainAPI>(getTerrain());
	}

	public SectorEntityToken getHyperspaceAnchor() {
		return hyperspaceAnchor;
	}

	public void setHyperspaceAnchor(SectorEntityToken hyperspaceAnchor) {
		this.hyperspaceAnchor = hyperspaceAnchor;
	}
}
