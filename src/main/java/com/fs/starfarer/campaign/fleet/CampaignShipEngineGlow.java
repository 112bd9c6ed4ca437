/*
 * Scales the hull's engine locations into map units once and groups them into contrail clusters.
 * After that it draws a flame and a glow at every engine each frame. The caller drives the
 * accelerator fader through accelerate, decelerate and advance, and its brightness stretches and
 * brightens the flames. The current engine multipliers and colours of the member view also scale
 * and tint each draw, so the view can change them without touching this class.
 */
package com.fs.starfarer.campaign.fleet;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.prototype.Utils;

/**
 * The engine flames of a ship on the campaign map: one at each of its hull's engines, in its hull
 * style's engine colour, long while the fleet accelerates and short while it does not. Engines
 * close together at the map's scale make one cluster, and each cluster leaves one contrail.
 */
public class CampaignShipEngineGlow {

	/** Engines closer than this on the map, in map units, share a cluster. */
	public static final float CLUSTER_RANGE = 2f;

	/** A cluster of engines, in map units from the ship's centre with the ship facing 0. */
	public static class SlotData {
		public Vector2f offset;
		/** The way its exhaust goes, from the ship's facing: behind it. */
		public float angle = 180f;
		/** The width of its contrail: half a flame, and a quarter of the engines' spread. */
		public float width;
		/** Its contrail's alpha: 64 for one engine and 32 more for each other, up to 128. */
		public int weight;
	}

	/**
	 * Engine locations already multiplied by scaleMult, relative to the ship's centre with facing
	 * 0. render rotates copies of them, so these stay unchanged.
	 */
	private final List<Vector2f> engines = new ArrayList<Vector2f>();
	private final List<SlotData> clusters = new ArrayList<SlotData>();
	private final Color color;
	private final Color contrailColor;
	private final float flameWidth;
	private final Fader accelFader = new Fader(0f, 0.5f, 1f);
	private final Sprite flame = new Sprite("graphics/fx/hit_glow.png");

	public CampaignShipEngineGlow(FleetMember member, float scaleMult) {
		color = member.getHullSpec().getHullStyle().getEngineColor();
		contrailColor = ColorUtil.setAlpha(color, 150);
		flameWidth = 12f * scaleMult;
		for (Vector2f loc : member.getHullSpec().getEngineLocations()) {
			engines.add(new Vector2f(loc.x * scaleMult, loc.y * scaleMult));
		}
		// An engine joins the last group that holds any engine within CLUSTER_RANGE of it, or else
		// starts a new group; groups are never merged afterwards. For example, engines at (-20,
		// -3) and (-20, 3) with scaleMult 0.25 land at (-5, -0.75) and (-5, 0.75), which are 1.5
		// apart, so they share a group.
		List<List<Vector2f>> groups = new ArrayList<List<Vector2f>>();
		for (Vector2f engine : engines) {
			List<Vector2f> group = null;
			for (List<Vector2f> g : groups) {
				for (Vector2f other : g) {
					if (Utils.getDistance(engine, other) < CLUSTER_RANGE) group = g;
				}
			}
			if (group == null) {
				group = new ArrayList<Vector2f>();
				groups.add(group);
			}
			group.add(engine);
		}
		// Each group becomes one slot at the mean of its engines. In the example above the slot
		// sits at offset (-5, 0), with width 1.5 * 0.25 + 3 * 0.5 = 1.875 (flameWidth is 12 * 0.25
		// = 3) and weight 64 + 32 = 96.
		for (List<Vector2f> group : groups) {
			SlotData slot = new SlotData();
			slot.offset = new Vector2f();
			float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
			for (Vector2f engine : group) {
				slot.offset.x += engine.x / group.size();
				slot.offset.y += engine.y / group.size();
				minY = Math.min(minY, engine.y);
				maxY = Math.max(maxY, engine.y);
			}
			slot.width = (maxY - minY) * 0.25f + flameWidth * 0.5f;
			slot.weight = Math.min(128, 64 + 32 * (group.size() - 1));
			clusters.add(slot);
		}
		flame.setAdditiveBlend();
	}

	public Color getColor() {
		return color;
	}

	public Color getContrailColor() {
		return contrailColor;
	}

	public List<SlotData> getClusters() {
		return clusters;
	}

	/** Brightens while the fleet accelerates, dims after. */
	public Fader getAccelFader() {
		return accelFader;
	}

	public void accelerate() {
		accelFader.fadeIn();
	}

	public void decelerate() {
		accelFader.fadeOut();
	}

	public boolean isAccelerating() {
		return accelFader.isFadingIn() || accelFader.isFadedIn();
	}

	public void advance(CampaignFleetMemberView view, float amount) {
		accelFader.advance(amount);
	}

	/**
	 * Draws the flames about the ship's centre, which the caller has translated to: a dim glow at
	 * rest, stretched behind the engine and brightened as the accelerator fader rises.
	 */
	public void render(CampaignFleetMemberView view, float facing, float alphaMult) {
		float accel = accelFader.getBrightness();
		float w = flameWidth * view.getEngineWidthMult().getCurr();
		// The flame's length runs from one flame width at rest to three at full acceleration,
		// times the view's height multiplier.
		float h = flameWidth * (1f + 2f * accel) * view.getEngineHeightMult().getCurr();
		float glow = flameWidth * 1.5f * view.getEngineGlowSizeMult().getCurr();
		for (Vector2f engine : engines) {
			Vector2f loc = Utils.rotate(new Vector2f(engine), facing);
			Vector2f back = Utils.getUnitVector(facing + 180f);
			flame.setAngle(facing - 90f);
			flame.setSize(w, h);
			flame.setColor(view.getEngineColor().getCurr());
			flame.setAlphaMult(alphaMult * (0.4f + 0.6f * accel));
			// The flame is centred 0.3 of its length behind the engine, so it trails out of the
			// engine instead of straddling it.
			flame.renderAtCenter(loc.x + back.x * h * 0.3f, loc.y + back.y * h * 0.3f);
			flame.setSize(glow, glow);
			flame.setColor(view.getEngineGlowColor().getCurr());
			// The flame's alpha rises from 0.4 to 1 with acceleration and the glow's from 0.15 to
			// 0.5, both times alphaMult.
			flame.setAlphaMult(alphaMult * 0.5f * (0.3f + 0.7f * accel));
			flame.renderAtCenter(loc.x, loc.y);
		}
	}
}
