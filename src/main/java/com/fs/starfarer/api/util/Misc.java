/*
 * Static helpers used across campaign and combat code. They cover fixed UI colours, a cached music
 * player plugin built by reflection from settings, abyss depth from settings distances, flags kept
 * up by expiring reasons in memory, fleet checks read from memory keys, vector and angle math, an
 * intercept solver and a hit-glow size. The only state the methods share is the music plugin
 * cache; the rest read settings, the sector or their own arguments.
 */
package com.fs.starfarer.api.util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.MusicPlayerPlugin;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;
import com.fs.starfarer.campaign.BaseLocation;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

public class Misc {

	/**
	 * Opaque RGBA colours, handed out by the getters below.
	 */
	public static final Color NEGATIVE_HIGHLIGHT = new Color(255, 85, 85, 255);
	public static final Color HIGHLIGHT = new Color(255, 200, 0, 255);
	public static final Color GRAY = new Color(150, 150, 150, 255);
	public static final Color STORY = new Color(240, 170, 250, 255);

	/**
	 * The last plugin built; getMusicPlayerPlugin replaces it when the configured class name
	 * changes.
	 */
	private static MusicPlayerPlugin musicPlayerPlugin;

	/** The plugin whose class settings.json names under "musicPlayerPlugin". */
	public static synchronized MusicPlayerPlugin getMusicPlayerPlugin() {
		// The name is read on every call, so a changed setting takes effect at the next call.
		String name = StarfarerSettings.getString("musicPlayerPlugin");
		// A new instance is built only when none exists or the cached one's class differs;
		// otherwise the same instance is returned.
		if (musicPlayerPlugin == null || !musicPlayerPlugin.getClass().getName().equals(name)) {
			try {
				musicPlayerPlugin = (MusicPlayerPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				// Every reflective failure is rethrown unchecked with the class name: a missing
				// class, no no-argument constructor, or a constructor that throws.
				throw new RuntimeException("Unable to create music player plugin " + name, e);
			}
		}
		return musicPlayerPlugin;
	}

	public static Color getHighlightColor() {
		return HIGHLIGHT;
	}

	public static Color getGrayColor() {
		return GRAY;
	}

	/** The colour of story options and story points. */
	public static Color getStoryOptionColor() {
		return STORY;
	}

	public static Color getNegativeHighlightColor() {
		return NEGATIVE_HIGHLIGHT;
	}

	/**
	 * How deep in the abyss an entity is, 0 to 1: in hyperspace, past settings.json's
	 * "abyssStart" distance from the center, over "abyssDepthRange" units; 0 elsewhere or with
	 * the abyss off.
	 */
	public static float getAbyssalDepth(SectorEntityToken entity) {
		// A null entity, an entity in no location and a location that is not in hyperspace mode
		// all give 0 before any setting is read.
		if (entity == null || !StarfarerSettings.isAbyssEnabled() || entity.getContainingLocation() == null
				|| !entity.getContainingLocation().isHyperspaceMode()) return 0f;
		float start = Global.getSettings().getFloat("abyssStart");
		float range = Global.getSettings().getFloat("abyssDepthRange");
		// The distance is measured from the map origin. Example: with abyssStart 1000 and
		// abyssDepthRange 500, a point 1250 away gives (1250 - 1000) / 500 = 0.5. Anything closer
		// than the start clamps to 0, and anything past start plus range clamps to 1.
		float depth = (entity.getLocation().length() - start) / range;
		return Math.max(0f, Math.min(1f, depth));
	}

	public static float getAbyssalDepthOfPlayer() {
		// With no sector loaded yet, the player is treated as outside the abyss.
		return Global.getSector() == null ? 0f : getAbyssalDepth(Global.getSector().getPlayerFleet());
	}

	/** Depth in the abyss at a point of hyperspace, as getAbyssalDepth of an entity there. */
	public static float getAbyssalDepth(Vector2f loc) {
		// Unlike the entity version, this does not check for hyperspace, so the caller must pass a
		// point that is in hyperspace.
		if (!StarfarerSettings.isAbyssEnabled()) return 0f;
		float start = Global.getSettings().getFloat("abyssStart");
		float range = Global.getSettings().getFloat("abyssDepthRange");
		return Math.max(0f, Math.min(1f, (loc.length() - start) / range));
	}

	/** The hyperspace terrain, or null: hyperspace has none yet. */
	public static CampaignTerrainAPI getHyperspaceTerrain() {
		// The hyperspace terrain list is read afresh on each call, and its first entry is
		// returned.
		List<? extends CampaignTerrainAPI> terrain = CampaignEngine.getInstance().getHyperspace().getTerrain();
		return terrain.isEmpty() ? null : terrain.get(0);
	}

	/** How close a fleet must be to a battle, past the edges, to join it. */
	public static float getBattleJoinRange() {
		return 800f;
	}

	/**
	 * Sets or withdraws one reason for a flag. The flag is true while any reason is set; each
	 * reason ends after its own time, and the flag with the last of them.
	 */
	public static void setFlagWithReason(MemoryAPI memory, String flagKey, String reason, boolean value, float expire) {
		// Each reason is stored under its own key, flagKey + "_reason_" + reason, so all the
		// reasons for one flag can be found by that prefix.
		String prefix = flagKey + "_reason_";
		if (value) {
			// Setting a reason that already exists replaces its expiry.
			memory.set(prefix + reason, true, expire);
		} else {
			memory.unset(prefix + reason);
		}
		// The flag's expiry becomes the longest one reported among its remaining reasons. Example:
		// reasons "a" at 3 and "b" at 5 give 5; withdrawing "b" then sets the flag again with
		// "a"'s remaining time.
		float longest = 0f;
		boolean any = false;
		for (String key : new ArrayList<String>(memory.getKeys())) {
			if (!key.startsWith(prefix)) continue;
			any = true;
			longest = Math.max(longest, memory.getExpire(key));
		}
		if (any) {
			memory.set(flagKey, true, longest);
		} else {
			// With no reason left, the flag is removed at once, whatever time it had left.
			memory.unset(flagKey);
		}
	}

	/** Factions not already hostile to the player mind whether its transponder is off. */
	public static boolean caresAboutPlayerTransponder(CampaignFleetAPI fleet) {
		CampaignFleetAPI player = Global.getSector().getPlayerFleet();
		// Player-faction fleets never care, and with no player fleet there is nothing to compare
		// against.
		if (fleet.getFaction().isPlayerFaction() || player == null) return false;
		// Fleets whose faction is at best hostile toward the player's faction return false.
		return !fleet.getFaction().isAtBest(player.getFaction(), RepLevel.HOSTILE);
	}

	public static boolean isPermaKnowsWhoPlayerIs(CampaignFleetAPI fleet) {
		return fleet.getMemoryWithoutUpdate().getBoolean("$permaKnowsWhoPlayerIs");
	}

	public static boolean isAvoidingPlayerHalfheartedly(CampaignFleetAPI fleet) {
		return fleet.getMemoryWithoutUpdate().getBoolean("$avoidingPlayerHalfheartedly");
	}

	/** The player's fleet; fleets are never combined with it yet. */
	public static boolean isPlayerOrCombinedPlayerPrimary(CampaignFleetAPI fleet) {
		return fleet.isPlayerFleet();
	}

	/** The player's fleet; fleets are never combined with it yet. */
	public static boolean isPlayerOrCombinedContainingPlayer(CampaignFleetAPI fleet) {
		return fleet.isPlayerFleet();
	}

	public static boolean isTrader(CampaignFleetAPI fleet) {
		return fleet.getMemoryWithoutUpdate().getBoolean("$isTradeFleet");
	}

	/**
	 * Fleet points, times 0.5 to 1 by CR (full at 70% CR and above) with withQuality. The
	 * other flags change nothing yet: hulls are whole outside combat, and there are no captains
	 * or stations.
	 */
	public static float getMemberStrength(FleetMemberAPI member, boolean withHull, boolean withQuality, boolean withCaptain) {
		float strength = member.getFleetPointCost();
		// Example: 10 fleet points at 35% CR give 10 * (0.5 + 0.5 * 0.5) = 7.5. At 70% CR or more
		// the factor is 1, and at 0 CR it is 0.5.
		if (withQuality) strength *= 0.5f + 0.5f * Math.min(1f, member.getRepairTracker().getCR() / 0.7f);
		return strength;
	}

	public static float getDistance(Vector2f from, Vector2f to) {
		// The difference goes into a new vector, so neither argument changes.
		return Vector2f.sub(to, from, null).length();
	}

	public static float getDistance(SectorEntityToken from, SectorEntityToken to) {
		return getDistance(from.getLocation(), to.getLocation());
	}

	public static Vector2f getUnitVectorAtDegreeAngle(float degrees) {
		double rad = Math.toRadians(degrees);
		// 0 degrees points along +x, and 90 degrees along +y.
		return new Vector2f((float) Math.cos(rad), (float) Math.sin(rad));
	}

	/** 1 for a frigate (and any smaller or unknown size), 2 destroyer, 3 cruiser, 4 capital. */
	public static int getSizeNum(HullSize size) {
		if (size == null) return 1;
		switch (size) {
		case DESTROYER: return 2;
		case CRUISER: return 3;
		case CAPITAL_SHIP: return 4;
		default: return 1;
		}
	}

	/** An angle in degrees brought into [0, 360). */
	public static float normalizeAngle(float angle) {
		return Utils.normalizeDegrees(angle);
	}

	/** The direction of the vector, in degrees, 0 to 360. */
	public static float getAngleInDegrees(Vector2f v) {
		float angle = (float) Math.toDegrees(Math.atan2(v.y, v.x));
		// atan2 returns -180 to 180 and negative results are shifted up by 360, so (0, -1) gives
		// -90 + 360 = 270.
		return angle < 0 ? angle + 360f : angle;
	}

	/** The direction from one point to another, in degrees. */
	public static float getAngleInDegrees(Vector2f from, Vector2f to) {
		return getAngleInDegrees(Vector2f.sub(to, from, null));
	}

	/** 1 when turning left (counterclockwise) is shorter, -1 for right, 0 when already facing. */
	public static float getClosestTurnDirection(float facing, float desired) {
		// Java's % keeps the sign of the dividend, so a negative difference is lifted into [0,
		// 360). Facing 350 with desired 10 gives -340, then 20, which is a left turn (1). Facing
		// 10 with desired 350 gives 340, which is a right turn (-1).
		float diff = (desired - facing) % 360f;
		if (diff < 0) diff += 360f;
		if (diff == 0) return 0f;
		// An exact half turn of 180 counts as left.
		return diff <= 180f ? 1f : -1f;
	}

	/** The vector scaled to length 1, in place; a zero vector stays zero. */
	public static Vector2f normalise(Vector2f v) {
		// The length check keeps a zero vector from being divided by its zero length.
		if (v.lengthSquared() > 0) v.normalise();
		return v;
	}

	/** A random point on the circle of the radius around the center. */
	public static Vector2f getPointAtRadius(Vector2f center, float radius) {
		// Math.random is used, so the result cannot be seeded.
		Vector2f p = getUnitVectorAtDegreeAngle((float) Math.random() * 360f);
		p.scale(radius);
		// The sum is written into p, so the returned vector is a new one and center is unchanged.
		return Vector2f.add(p, center, p);
	}

	/**
	 * Where the fleet, at its travel speed, meets the target moving on at its velocity; the
	 * target's location when the fleet is too slow to meet it.
	 */
	public static Vector2f getInterceptPointBasic(CampaignFleetAPI fleet, SectorEntityToken target) {
		Vector2f rel = Vector2f.sub(target.getLocation(), fleet.getLocation(), null);
		Vector2f v = target.getVelocity();
		float speed = fleet.getTravelSpeed();
		// |rel + v t| = speed t
		float a = v.lengthSquared() - speed * speed;
		float b = 2f * Vector2f.dot(rel, v);
		float c = rel.lengthSquared();
		float t = -1f;
		// When the fleet and the target have the same speed, a is near zero and the equation
		// becomes linear. b t + c = 0 then has a positive root only when b is negative, that is,
		// when the target is closing in.
		if (Math.abs(a) < 0.001f) {
			if (b < 0) t = -c / b;
		} else {
			float disc = b * b - 4f * a * c;
			if (disc >= 0) {
				float sq = (float) Math.sqrt(disc);
				float t1 = (-b - sq) / (2f * a);
				float t2 = (-b + sq) / (2f * a);
				// The smaller root is used when it is positive, as the earliest meeting. Example:
				// a still target 100 units away and a speed of 50 give a = -2500, b = 0, c = 10000
				// and roots 2 and -2, so t = 2.
				t = Math.min(t1, t2) > 0 ? Math.min(t1, t2) : Math.max(t1, t2);
			}
		}
		// With no real root, or no root ahead in time, t stays at or below zero and the target's
		// current location is returned.
		if (t <= 0) return new Vector2f(target.getLocation());
		// The target's location moved along its velocity for t; for a still target this is its
		// current position.
		return new Vector2f(target.getLocation().x + v.x * t, target.getLocation().y + v.y * t);
	}

	/** Same as getInterceptPointBasic. */
	public static Vector2f getInterceptPoint(CampaignFleetAPI fleet, SectorEntityToken target) {
		return getInterceptPointBasic(fleet, target);
	}

	/** The jump point nearest to the fleet in its location, or null when there is none. */
	public static JumpPointAPI findNearestJumpPoint(SectorEntityToken fleet) {
		JumpPointAPI nearest = null;
		float nearestDist = Float.MAX_VALUE;
		// The containing location is cast to BaseLocation to list its jump points; on a tie, the
		// first one found is kept.
		for (JumpPoint point : ((BaseLocation) fleet.getContainingLocation()).getEntities(JumpPoint.class)) {
			float dist = getDistance(fleet, point);
			if (dist < nearestDist) {
				nearestDist = dist;
				nearest = point;
			}
		}
		return nearest;
	}

	/** A word of a rule's condition or script; "$name" is a variable. */
	public static class Token {
		public final String string;

		public Token(String string) {
			this.string = string;
		}

		public boolean isVariable() {
			return string.startsWith("$");
		}
	}

	/**
	 * A hit glow's radius by how much of the hit's damage told: from half the radius when the
	 * result shows nothing taken (no result, or nothing to shield, armor or hull) to the full
	 * radius when shield, armor and hull together took all of it. Example: radius 40, damage 10,
	 * 5 taken gives 40 * (0.5 + 0.5 * 0.5) = 30.
	 */
	public static float getHitGlowSize(float radius, float damage, ApplyDamageResultAPI result) {
		// Returning early when damage is zero or less keeps the division below from dividing by
		// zero.
		if (result == null || damage <= 0) return radius * 0.5f;
		float taken = result.getDamageToShields() + result.getTotalDamageToArmor() + result.getDamageToHull();
		// Taken damage greater than the hit's damage clamps to 1, so the glow never exceeds the
		// radius.
		float fraction = Math.max(0f, Math.min(1f, taken / damage));
		return radius * (0.5f + 0.5f * fraction);
	}
}
