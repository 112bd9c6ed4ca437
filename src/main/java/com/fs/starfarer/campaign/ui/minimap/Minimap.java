/*
 * Builds a fixed square panel with one MinimapStar for each star system that has a star, placing
 * each star by its system's hyperspace anchor, scaled to fit inside the margins. The constructor
 * works in two passes: it first finds the bounding box of all anchors and then positions every
 * star with one uniform scale. At most one StarLink exists at a time: setCourse replaces it,
 * advanceImpl advances it, and renderImpl draws it under the stars. Left clicks inside the box are
 * consumed after the children have handled them, so they stop here. Each star is given the minimap
 * itself, which exposes the config and the click delegate.
 */
package com.fs.starfarer.campaign.ui.minimap;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.BaseLocation;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.renderers.HudRenderer;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.ui.Rect;
import com.fs.starfarer.ui.ViewContainer;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

/**
 * The sector in a box: a MinimapStar for each star system's star, placed by the system's anchor
 * in hyperspace, and a StarLink between the systems of the player's course.
 */
public class Minimap extends ViewContainer {

	/** How stars show: size baseSize plus up to sizeFactor (more for large stars), tooltips, clicks. */
	public static class Config {
		public float baseSize = 8f;
		public float sizeFactor = 8f;
		public boolean showTooltip = true;
		public boolean clickable = true;
	}

	/** Told of a click on a star. */
	public static interface MinimapDelegate {
		void onStarClicked(CampaignPlanet star);
	}

	/**
	 * Side length of the square panel, in both directions.
	 */
	public static final float SIZE = 220f;
	public static final float MARGIN = 30f;
	public static final Color BACKGROUND = new Color(20, 35, 50);
	public static final Color LINK_COLOR = Misc.getHighlightColor();

	private final Config config;
	private MinimapDelegate delegate;
	private final List<MinimapStar> stars = new ArrayList<MinimapStar>();
	private final List<StarLink> links = new ArrayList<StarLink>();

	public Minimap(CampaignEngine engine, Config config, MinimapDelegate delegate) {
		this.config = config;
		this.delegate = delegate;
		setSize(SIZE, SIZE);
		// Starting at the opposite extremes lets the first system set both the minimum and the
		// maximum.
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		List<StarSystem> systems = new ArrayList<StarSystem>();
		for (BaseLocation location : engine.getLocations()) {
			// Systems without a star are skipped entirely, so getStar returns null for them.
			if (!(location instanceof StarSystem) || ((StarSystem) location).getStar() == null) continue;
			StarSystem system = (StarSystem) location;
			systems.add(system);
			minX = Math.min(minX, system.getHyperspaceAnchor().getLocation().x);
			maxX = Math.max(maxX, system.getHyperspaceAnchor().getLocation().x);
			minY = Math.min(minY, system.getHyperspaceAnchor().getLocation().y);
			maxY = Math.max(maxY, system.getHyperspaceAnchor().getLocation().y);
		}
		// One scale for both axes, taken from the wider span, keeps the map's proportions; for
		// example, spans of 4000 by 2000 give 160 / 4000 = 0.04. Math.max with 1 keeps a single
		// system, or systems at one spot, from dividing by zero.
		float scale = (SIZE - 2f * MARGIN) / Math.max(1f, Math.max(maxX - minX, maxY - minY));
		for (StarSystem system : systems) {
			MinimapStar star = new MinimapStar(system.getStar(), this);
			float cx = MARGIN + (system.getHyperspaceAnchor().getLocation().x - minX) * scale;
			float cy = MARGIN + (system.getHyperspaceAnchor().getLocation().y - minY) * scale;
			// Shifting by half the star's size centres the star on its anchor point.
			add(star).inBL(cx - star.getSize() / 2f, cy - star.getSize() / 2f);
			stars.add(star);
		}
	}

	public Config getConfig() {
		return config;
	}

	public MinimapDelegate getDelegate() {
		return delegate;
	}

	public List<MinimapStar> getStars() {
		return stars;
	}

	public MinimapStar getStar(StarSystem system) {
		// Stars are matched by the location that contains them, using identity.
		for (MinimapStar star : stars) if (star.getStar().getContainingLocation() == system) return star;
		return null;
	}

	public List<StarLink> getLinks() {
		return links;
	}

	/** The course's link, from one system to the other, pulsing; it replaces the one before. */
	public void setCourse(StarSystem from, StarSystem to) {
		// Clearing first means a null course, or one with the same system at both ends, leaves no
		// link.
		links.clear();
		if (from == null || to == null || from == to) return;
		StarLink link = new StarLink(getStar(from), getStar(to), LINK_COLOR);
		link.activate();
		links.add(link);
	}

	/** The course's link stops pulsing. */
	public void endCourse() {
		// The links stay in the list and are still advanced and drawn until the next setCourse.
		for (StarLink link : links) link.deactivate();
	}

	@Override
	protected void advanceImpl(float amount) {
		super.advanceImpl(amount);
		for (StarLink link : links) link.advance(amount);
	}

	@Override
	protected void processInputImpl(InputEventList events) {
		// Children get the events first, so a star sees its click before the box consumes the
		// rest.
		super.processInputImpl(events);
		// a click on the box does not reach the map below
		for (InputEvent event : events) {
			// Only left-button presses that are still unconsumed and fall inside the box are
			// consumed; other events pass through.
			if (!event.isConsumed() && event.isLMBDownEvent() && getPosition().containsEvent(event)) event.consume();
		}
	}

	@Override
	protected void renderImpl(float alphaMult) {
		Rect r = getPosition();
		ShapeRenderer.fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight(), BACKGROUND, 0.9f * alphaMult);
		HudRenderer.drawBorder(r.getX(), r.getY() + r.getHeight(), r.getX() + r.getWidth(), r.getY() + r.getHeight() - 2f, 0f, 0f, Misc.getGrayColor(), alphaMult);
		// Links are drawn before the children, so the star markers sit on top of the line.
		for (StarLink link : links) link.render(alphaMult);
		super.renderImpl(alphaMult);
	}
}
