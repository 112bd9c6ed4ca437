/*
 * Holds the fleet's destination and a list of timed avoid entries, each tied either to an entity
 * or to a fixed point in one location. getClickToMoveLocation turns these into a steering point.
 * advance ages both the entries and a do-not-avoid list, and an entity on that list cannot be
 * added as an avoid entry until its time runs out. Entries whose entity or location lies elsewhere
 * stay in the list but push nothing.
 */
package com.fs.starfarer.campaign.ai;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.NavigationModulePlugin;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.TimeoutTracker;
import com.fs.starfarer.campaign.fleet.CampaignFleet;

/**
 * Steers the fleet to its destination around what it avoids. An avoided entity or point pushes
 * the fleet away, and sideways toward its destination, once the fleet is inside the outer radius;
 * the push grows to full strength at the inner radius.
 */
public class NavigationModule implements NavigationModulePlugin {

	/** An entity, or a point in a location, kept away from for a time in days. */
	public static class AvoidEntry {
		public final SectorEntityToken entity;
		public final LocationAPI location;
		/**
		 * Null for entity entries, whose centre follows the entity instead.
		 */
		public final Vector2f loc;
		public final float minRange;
		public final float maxRange;
		/**
		 * Days left; advance drops the entry once this reaches zero or below.
		 */
		public float remaining;

		public AvoidEntry(SectorEntityToken entity, LocationAPI location, Vector2f loc, float minRange, float maxRange, float remaining) {
			this.entity = entity;
			this.location = location;
			this.loc = loc;
			this.minRange = minRange;
			this.maxRange = maxRange;
			this.remaining = remaining;
		}
	}

	private final CampaignFleet fleet;
	private final List<AvoidEntry> avoids = new ArrayList<AvoidEntry>();
	/**
	 * Entities that avoidEntity ignores for a time; filled through doNotAvoid.
	 */
	private final TimeoutTracker<SectorEntityToken> doNotAvoid = new TimeoutTracker<SectorEntityToken>();
	private Vector2f destination;

	public NavigationModule(CampaignFleet fleet) {
		this.fleet = fleet;
	}

	public void advance(float days) {
		doNotAvoid.advance(days);
		for (Iterator<AvoidEntry> i = avoids.iterator(); i.hasNext();) {
			AvoidEntry a = i.next();
			a.remaining -= days;
			// Removing through the iterator lets entries be dropped while the list is being
			// walked.
			if (a.remaining <= 0) i.remove();
		}
	}

	public void setDestination(Vector2f destination) {
		// Stored as given, not copied, so later changes to the caller's vector move the
		// destination.
		this.destination = destination;
	}

	public Vector2f getDestination() {
		return destination;
	}

	public List<AvoidEntry> getAvoids() {
		return avoids;
	}

	public void avoidEntity(SectorEntityToken entity, float minRange, float maxRange, float duration) {
		if (doNotAvoid.contains(entity)) return;
		// Replaces any earlier entry for the same entity, so each entity has at most one entry,
		// with the newest ranges and duration.
		unavoidEntity(entity);
		avoids.add(new AvoidEntry(entity, null, null, minRange, maxRange, duration));
	}

	public void avoidLocation(LocationAPI location, Vector2f loc, float minRange, float maxRange, float duration) {
		// The point is copied, and several entries for the same point may exist side by side.
		avoids.add(new AvoidEntry(null, location, new Vector2f(loc), minRange, maxRange, duration));
	}

	public void unavoidEntity(SectorEntityToken entity) {
		for (Iterator<AvoidEntry> i = avoids.iterator(); i.hasNext();) {
			// Matches entities by identity.
			if (i.next().entity == entity) i.remove();
		}
	}

	public void doNotAvoid(SectorEntityToken entity, float duration) {
		doNotAvoid.set(entity, duration);
		// Also clears any current entry for the entity, so the exemption takes effect at once.
		unavoidEntity(entity);
	}

	/**
	 * The destination when nothing pushes; otherwise a point 500 or more ahead in the direction
	 * of the destination plus the pushes. Without a destination, the fleet's own location.
	 */
	public Vector2f getClickToMoveLocation() {
		Vector2f from = fleet.getLocation();
		Vector2f dest = destination != null ? destination : new Vector2f(from);
		Vector2f desired = Vector2f.sub(dest, from, null);
		// The distance is taken before normalising, so desired becomes a unit direction while dist
		// keeps the full length.
		float dist = desired.length();
		Misc.normalise(desired);
		Vector2f push = new Vector2f();
		for (AvoidEntry a : avoids) {
			Vector2f center;
			if (a.entity != null) {
				if (a.entity.getContainingLocation() != fleet.getContainingLocation()) continue;
				center = a.entity.getLocation();
			} else {
				if (a.location != fleet.getContainingLocation()) continue;
				center = a.loc;
			}
			float d = Misc.getDistance(from, center);
			// At or beyond maxRange the entry has no effect.
			if (d >= a.maxRange) continue;
			// Linear falloff: with minRange 100, maxRange 300 and the fleet 200 away, w = 100 /
			// 200 = 0.5; at 100 or closer, w is 1.
			float w = d <= a.minRange ? 1f : (a.maxRange - d) / (a.maxRange - a.minRange);
			Vector2f away = Misc.normalise(Vector2f.sub(from, center, null));
			Vector2f side = new Vector2f(-away.y, away.x);
			// The sideways part is turned toward the destination's side, so the fleet slides
			// around the obstacle rather than backing off.
			if (Vector2f.dot(side, desired) < 0) side.negate();
			// The away push counts 1.5 times as much as the sideways push.
			push.x += (away.x * 1.5f + side.x) * w;
			push.y += (away.y * 1.5f + side.y) * w;
		}
		// With no push at all, a copy of the destination is returned, so the caller cannot move
		// the stored one.
		if (push.lengthSquared() <= 0) return new Vector2f(dest);
		Vector2f dir = Misc.normalise(Vector2f.add(desired, push, null));
		// The steering point lies at least 500 ahead: with the destination 200 away, it is still
		// placed 500 out along the blended direction.
		dir.scale(Math.max(dist, 500f));
		// The sum is written into dir, leaving the fleet's own location vector unchanged.
		return Vector2f.add(from, dir, dir);
	}
}
