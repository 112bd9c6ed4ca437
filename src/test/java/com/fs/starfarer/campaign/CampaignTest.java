/*
 * Builds a fresh sector and campaign state for each test and drives it in fixed 0.05 s steps. The
 * tests check the star system's contents, the fleet moving to a click, and jump points opening as
 * the fleet arrives, carrying it to hyperspace and back while the music set follows, then closing.
 * Further tests check jump point radius for different anchors, and the custom entity's name,
 * radius, plugin and layers. Private state such as a jump point's fader is read by reflection.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.*;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.EnumSet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.openal.AL;
import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.impl.campaign.BlinkingLightPlugin;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.loading.ResourceLoaderState;

import sound.SoundManager;

/** The campaign as C on the title builds it: the sector, fleets, jump points, the custom entity. */
public class CampaignTest {

	private CampaignState state;
	private CampaignEngine engine;
	private CampaignFleet player;

	@BeforeClass
	public static void load() throws Exception {
		AL.create();
		new ResourceLoaderState().load();
	}

	@Before
	public void setUp() throws Exception {
		// Each test gets a newly generated sector, so moves and jumps do not carry over between
		// tests.
		engine = SectorGen.createSector();
		state = new CampaignState(null, engine);
		player = engine.getPlayerFleet();
	}

	private void run(float seconds) {
		// About seconds ÷ 0.05 steps, e.g. 300 for 15 s; accumulated float error can add one more
		// step.
		for (float t = 0; t < seconds; t += 0.05f) state.advance(0.05f);
	}

	/**
	 * Returns the first entity of that type in the location, or null if there is none.
	 */
	private <T> T find(Class<T> type, BaseLocation location) {
		for (BaseCampaignEntity e : location.getAllEntities()) if (type.isInstance(e)) return type.cast(e);
		return null;
	}

	private static float brightness(JumpPoint point) throws Exception {
		Field f = JumpPoint.class.getDeclaredField("fader");
		f.setAccessible(true);
		return ((Fader) f.get(point)).getBrightness();
	}

	@Test
	public void sectorHasItsEntitiesAndTheFleetGoesWhereClicked() {
		BaseLocation system = engine.getCurrentLocation();
		assertTrue(system instanceof StarSystem);
		assertTrue(((CampaignPlanet) ((StarSystem) system).getCenter()).isStar());
		assertNotNull(find(JumpPoint.class, system));
		assertNotNull(find(CustomCampaignEntity.class, system));
		assertEquals(3, system.getFleets().size());
		assertTrue(player.isPlayerFleet());
		state.clickAt(new Vector2f(-600f, -1400f));
		run(15f);
		// After 15 seconds the fleet must be within 5 units of the clicked point.
		assertEquals(0f, Vector2f.sub(player.getLocation(), new Vector2f(-600f, -1400f), null).length(), 5f);
	}

	@Test
	public void jumpPointOpensTakesTheFleetThroughAndCloses() throws Exception {
		StarSystem system = (StarSystem) engine.getCurrentLocation();
		JumpPoint inner = find(JumpPoint.class, system);
		// Seven seconds with no fleet heading for it leaves the point fully closed.
		run(7f);
		assertEquals("closes when no one comes", 0f, brightness(inner), 0f);
		assertEquals("music_campaign", state.getMusic().getCurrentMusicSet().getId());

		// Clicking a jump point makes it the player fleet's interaction target.
		state.clickAt(new Vector2f(inner.getLocation()));
		assertSame(inner, player.getInteractionTarget());
		boolean opened = false;
		// Up to 600 steps, 30 s. Any dialog that opens is answered with "jump" on each step, and
		// the point must reach full brightness at some step before the fleet leaves the system.
		for (int i = 0; i < 600 && engine.getCurrentLocation() == system; i++) {
			state.advance(0.05f);
			opened |= brightness(inner) > 0.99f;
			if (state.getDialog() != null) state.getDialog().optionSelected("jump");
		}
		assertTrue(opened);
		// Effects have played by this point, so the shared source pool is not empty.
		assertFalse(SoundManager.getInstance().getSourceIds().isEmpty());
		assertSame(engine.getHyperspace(), engine.getCurrentLocation());
		assertSame(engine.getHyperspace(), player.getContainingLocation());
		// Music follows the new location after a short run.
		run(0.1f);
		assertEquals("music_hyperspace", state.getMusic().getCurrentMusicSet().getId());

		JumpPoint outer = find(JumpPoint.class, engine.getHyperspace());
		state.clickAt(new Vector2f(outer.getLocation()));
		for (int i = 0; i < 600 && engine.getCurrentLocation() != system; i++) {
			state.advance(0.05f);
			if (state.getDialog() != null) state.getDialog().optionSelected("jump");
		}
		assertSame(system, engine.getCurrentLocation());
		// Arriving back, the fleet comes through an inner point that is already open.
		assertTrue("the fleet arrives through an open point", brightness(inner) > 0.99f);
		run(0.1f);
		assertEquals("music_campaign", state.getMusic().getCurrentMusicSet().getId());
		// Eight seconds after the fleet has left it, the point must be fully closed again.
		run(8f);
		assertEquals("closes after the fleet has gone", 0f, brightness(inner), 0f);
	}

	@Test
	public void jumpPointRadiusFollowsItsAnchor() {
		JumpPoint point = new JumpPoint("p", "P");
		point.setDestinationVisual("misc", "wormhole_stars", new CampaignPlanet("a", "A", 250f, Color.white, false, false));
		// Asserted radii: planet anchor 250 gives 95 and 2000 gives 250; star anchor 600 gives 150
		// and 3000 gives 300.
		assertEquals(95f, point.getRadius(), 0.01f);
		point.setDestinationVisual("misc", "wormhole_stars", new CampaignPlanet("b", "B", 2000f, Color.white, false, false));
		assertEquals(250f, point.getRadius(), 0.01f);
		point.setDestinationVisual("misc", "wormhole_stars", new CampaignPlanet("c", "C", 600f, Color.white, true, false));
		assertEquals(150f, point.getRadius(), 0.01f);
		assertTrue(point.isStarAnchor());
		point.setDestinationVisual("misc", "wormhole_stars", new CampaignPlanet("d", "D", 3000f, Color.white, true, false));
		assertEquals(300f, point.getRadius(), 0.01f);
		// With no anchor, the radius stays at its last value of 300 and the star flag clears.
		point.setDestinationVisual("misc", "wormhole_hyper", null);
		assertFalse(point.isStarAnchor());
		assertEquals(300f, point.getRadius(), 0.01f);
	}

	@Test
	public void customEntityTakesNameRadiusAndPluginFromItsSpec() {
		CustomCampaignEntity relay = find(CustomCampaignEntity.class, engine.getCurrentLocation());
		assertEquals("Comm Relay", relay.getName());
		assertEquals(40f, relay.getRadius(), 0f);
		assertTrue(relay.hasTag("comm_relay"));
		BlinkingLightPlugin plugin = (BlinkingLightPlugin) relay.getCustomPlugin();
		float before = plugin.getBrightness();
		// Half a second must change the blinking light's brightness by more than 0.01.
		run(0.5f);
		assertNotEquals(before, plugin.getBrightness(), 0.01f);
		// An explicit name and radius override the spec's values, and each entity gets its own
		// plugin instance.
		CustomCampaignEntity named = new CustomCampaignEntity("x", "Named", "comm_relay", null, 25f, -1f, -1f, null, null);
		assertEquals("Named", named.getName());
		assertEquals(25f, named.getRadius(), 0f);
		assertNotSame(plugin, named.getCustomPlugin());
		// a save and load keeps the layers it was given
		relay.setActiveLayers(CampaignEngineLayers.ABOVE);
		// The two serialization hooks are called directly, without any stream.
		relay.writeReplace();
		relay.readResolve();
		assertEquals(EnumSet.of(CampaignEngineLayers.ABOVE), relay.getActiveLayers());
	}
}
