/*
 * Builds a generated sector and takes the CampaignState's minimap, which holds one star per
 * system, sized by its star's radius and coloured by its star. Hover input highlights a star and
 * shows its tooltip, and moving away clears both. A mouse-down on a star sets the campaign course,
 * adds an active link and aims the player fleet at the current system's jump point. The course
 * then carries through hyperspace and ends on arrival, and advancing the minimap afterward fades
 * the link out.
 */
package com.fs.starfarer.campaign.ui.minimap;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.openal.AL;

import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.campaign.BaseLocation;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.SectorGen;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

/** The campaign's minimap: a star per system, hover, and the course a click sets. */
public class MinimapTest {

	private CampaignState state;
	private CampaignEngine engine;
	private Minimap minimap;
	/**
	 * Found by name prefix in setUp; they stay null if the sector has no such system.
	 */
	private StarSystem kestrel, veil;

	@BeforeClass
	public static void load() throws Exception {
		AL.create();
		new ResourceLoaderState().load();
	}

	@Before
	public void setUp() throws Exception {
		engine = SectorGen.createSector();
		state = new CampaignState(null, engine);
		minimap = state.getMinimap();
		for (BaseLocation l : engine.getLocations()) {
			if (l.getName().startsWith("Kestrel")) kestrel = (StarSystem) l;
			if (l.getName().startsWith("Veil")) veil = (StarSystem) l;
		}
	}

	private static InputEventList event(InputEvent.Type type, MinimapStar star) {
		InputEventList events = new InputEventList();
		// Mouse-down uses button 0 and other events -1; the star's center is cut to whole pixels
		// so that the event lands on the star.
		events.add(new InputEvent(type, type == InputEvent.Type.MOUSE_DOWN ? 0 : -1, (int) star.getCenterX(), (int) star.getCenterY()));
		return events;
	}

	@Test
	public void eachSystemHasAStarSizedAndColouredByItsStar() {
		assertEquals(2, minimap.getStars().size());
		MinimapStar k = minimap.getStar(kestrel);
		// radius 400: f = (400 - 250) / 750 = 0.2 of the size factor
		assertEquals(8f + 0.2f * 8f, k.getSize(), 0.001f);
		assertEquals(new Color(255, 220, 150), k.getColor());
		MinimapStar v = minimap.getStar(veil);
		// With f = 2 the Veil's star is 8 + 2 × 8 = 24.
		assertEquals("a nebula's star takes f = 2", 8f + 2f * 8f, v.getSize(), 0.001f);
		assertEquals("scaled to 155 at its brightest channel", ColorUtil.scaleColor(new Color(200, 120, 255), 155f / 255f), v.getColor());
		assertTrue(minimap.getPosition().containsPoint(k.getCenterX(), k.getCenterY()));
		assertTrue("Kestrel's anchor is north-east of the Veil's", k.getCenterX() > v.getCenterX() && k.getCenterY() > v.getCenterY());
		assertEquals("Kestrel Star System\nStar: Kestrel", k.getTooltip().createPanel().getText());
	}

	@Test
	public void hoverPulsesTheStarAndShowsItsTooltip() {
		MinimapStar k = minimap.getStar(kestrel);
		minimap.processInput(event(InputEvent.Type.MOUSE_MOVE, k));
		assertTrue(k.isHighlighted());
		assertSame(k.getTooltip(), StandardTooltipV2.getShowing());
		// For Kestrel's 9.6 star the tooltip sits 9.6 / 2 + 2 = 6.8 above its center, just past
		// the star's edge.
		assertEquals("placed clear of the star", k.getCenterY() + k.getSize() / 2f + 2f, k.getTooltip().getY(), 0.001f);
		// A quarter second of advance is enough for the pulse to rise above zero.
		minimap.advance(0.25f);
		assertTrue(k.getHighlightPulse().getBrightness() > 0f);
		InputEventList away = new InputEventList();
		// The point (5, 5) lies on no star, so this move counts as leaving the star.
		away.add(new InputEvent(InputEvent.Type.MOUSE_MOVE, -1, 5, 5));
		minimap.processInput(away);
		assertFalse(k.isHighlighted());
		assertNull(StandardTooltipV2.getShowing());
		// The highlight is not a one-shot: hovering again sets it anew.
		minimap.processInput(event(InputEvent.Type.MOUSE_MOVE, k));
		assertTrue("the next hover pulses it again", k.isHighlighted());
	}

	@Test
	public void aClickSetsTheCourseAndTheLinkPulsesOnTheWay() {
		InputEventList click = event(InputEvent.Type.MOUSE_DOWN, minimap.getStar(veil));
		minimap.processInput(click);
		assertTrue(click.get(0).isConsumed());
		assertSame(veil, state.getCourseTarget());
		assertEquals(1, minimap.getLinks().size());
		StarLink link = minimap.getLinks().get(0);
		assertTrue(link.isActive());
		JumpPoint out = kestrel.getEntities(JumpPoint.class).get(0);
		// The course goes by jump points: while in Kestrel, the fleet's target is the system's
		// first jump point.
		assertSame("the fleet heads for the jump point", out, engine.getPlayerFleet().getInteractionTarget());

		// The jump is started directly instead of by flying there; 40 steps of 0.05 give it two
		// seconds to finish.
		engine.doHyperspaceTransition(engine.getPlayerFleet(), out, out.getDestinations().get(0));
		for (int i = 0; i < 40; i++) state.advance(0.05f);
		assertSame(engine.getHyperspace(), engine.getCurrentLocation());
		JumpPoint in = (JumpPoint) engine.getPlayerFleet().getInteractionTarget();
		// In hyperspace the target becomes the jump point whose first destination lies in the
		// Veil.
		assertSame("then for the Veil's jump point", veil, in.getDestinations().get(0).getDestination().getContainingLocation());

		engine.doHyperspaceTransition(engine.getPlayerFleet(), in, in.getDestinations().get(0));
		for (int i = 0; i < 40; i++) state.advance(0.05f);
		assertSame(veil, engine.getCurrentLocation());
		// Reaching the target system clears the course and deactivates its link.
		assertNull("the course ends there", state.getCourseTarget());
		assertFalse(link.isActive());
		for (int i = 0; i < 10; i++) minimap.advance(0.1f);
		// One second of minimap advance, in ten steps of 0.1, lets the fader reach exactly zero.
		assertEquals("the ended course's link fades", 0f, link.fader.getBrightness(), 0f);
	}
}
