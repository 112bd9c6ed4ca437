/*
 * Checks the EFX filters that SoundFilters puts on the effect sources and the music source, over
 * OpenAL's null device. setUp plays one effect and starts the title track, so the effect pool and
 * the music source both exist before any filter is set. The filter helper reads SoundFilters'
 * private static filter ids by reflection. The tests show the pattern: a filter set before an
 * update is applied on that update, and it eases back and is released once nothing sets it again.
 */
package com.fs.starfarer.String;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.EFX10;

import com.fs.starfarer.combat.CombatState;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.prototype.Utils;

import sound.SoundManager;
import sound.SoundSourceRegistry;

/** EFX filters on the effect and music sources over OpenAL's null device. */
public class SoundFiltersTest {

	@BeforeClass
	public static void setUp() throws Exception {
		AL.create();
		new ResourceLoaderState().load();
		// These two calls are what the tests later assert on: a non-empty effect pool and an
		// initialized music source.
		SoundPlayer.playSound("ui_button_pressed", 1f, 1f, null, null);
		new TitleMusicTrack(null, null).setState(new Object());
	}

	/** The filter SoundFilters holds under that field, while OpenAL knows it; else 0. */
	private static int filter(String field) throws Exception {
		Field f = SoundFilters.class.getDeclaredField(field);
		f.setAccessible(true);
		int id = f.getInt(null);
		// Both -1 and an id that OpenAL no longer recognises read as 0, so a deleted filter counts
		// as gone.
		return id != -1 && EFX10.alIsFilter(id) ? id : 0;
	}

	@Test
	public void directFilterIsAppliedThenEasedBackAndRemoved() throws Exception {
		assertTrue(SoundFilters.efxSupported);
		assertFalse(SoundManager.getInstance().getSourceIds().isEmpty());
		// The filter appears only after the following update.
		SoundFilters.setLowpass(0.2f, 0.1f);
		SoundFilters.update(0.1f);
		assertNotEquals(0, filter("directFilterId"));
		// A highpass request on the next update changes the type of the existing direct filter.
		SoundFilters.setHighpass(0.5f, 0.5f);
		SoundFilters.update(0.1f);
		assertEquals(EFX10.AL_FILTER_HIGHPASS, EFX10.alGetFilteri(filter("directFilterId"), EFX10.AL_FILTER_TYPE));
		SoundFilters.setLowpass(0.2f, 0.1f);
		SoundFilters.update(0.1f);
		assertEquals(EFX10.AL_FILTER_LOWPASS, EFX10.alGetFilteri(filter("directFilterId"), EFX10.AL_FILTER_TYPE));
		// With no further set calls the filter must ease out over more than two updates of 0.1 s,
		// and be gone before 200.
		int frames = 0;
		while (filter("directFilterId") != 0 && frames++ < 200) SoundFilters.update(0.1f);
		assertTrue("released after " + frames, frames > 2 && frames < 200);
	}

	@Test
	public void theCloakOfThePlayersShadeFiltersTheSourcesUntilItEnds() throws Exception {
		CombatState state = CombatState.createSimulation(null);
		Ship shade = state.getEngine().getPlayerShip();
		assertEquals("shade", shade.getHullSpec().getHullId());
		// Named the cloak in the test's title, the shield toggle on the simulation's player ship
		// must leave a lowpass with high-frequency gain 0.3 after 20 steps of 0.05 s, one second
		// in all.
		shade.giveCommand(Ship.ShipCommand.TOGGLE_SHIELD);
		for (int i = 0; i < 20; i++) state.advance(0.05f);
		int id = filter("directFilterId");
		assertNotEquals(0, id);
		assertEquals(EFX10.AL_FILTER_LOWPASS, EFX10.alGetFilteri(id, EFX10.AL_FILTER_TYPE));
		assertEquals(0.3f, EFX10.alGetFilterf(id, EFX10.AL_LOWPASS_GAINHF), 0.01f);
		shade.giveCommand(Ship.ShipCommand.TOGGLE_SHIELD);
		// Toggling again must release the filter within 40 more steps, two seconds.
		for (int i = 0; i < 40 && filter("directFilterId") != 0; i++) state.advance(0.05f);
		assertEquals(0, filter("directFilterId"));
	}

	@Test
	public void musicFilterHoldsWhileSetThenIsRemoved() throws Exception {
		assertTrue(SoundSourceRegistry.getInstance().isInitialized());
		for (int i = 0; i < 5; i++) {
			// Setting the music filter before every update keeps it in place across five updates
			// of 0.5 s.
			SoundFilters.setMusicFilter(0.3f, 0.3f);
			SoundFilters.update(0.5f);
			assertNotEquals(0, filter("musicFilterId"));
		}
		int frames = 0;
		while (filter("musicFilterId") != 0 && frames++ < 200) SoundFilters.update(0.1f);
		assertTrue(frames > 2 && frames < 200);
	}

	@Test
	public void approachEasesWithAMinimumSpeedAndStopsAtTarget() {
		// The speed here is the larger of 2 × distance and the minimum. From 0.2 toward 1 it is
		// 1.6, so one 0.1 step gives 0.36. From 0.9, 2 × 0.1 = 0.2 beats 0.1, so the step is
		// 0.002. From 0.95 the minimum of 1 wins, and the step of 0.1 overshoots and clamps to 1.
		// From 1.5 a step of 1 would pass the target, so the result clamps at 1.
		assertEquals(0.2f + 1.6f * 0.1f, Utils.approach(0.2f, 1f, 2f, 1f, 0.1f), 1e-5);
		assertEquals(0.9f + 0.2f * 0.01f, Utils.approach(0.9f, 1f, 2f, 0.1f, 0.01f), 1e-5);
		assertEquals(1f, Utils.approach(0.95f, 1f, 2f, 1f, 0.1f), 0f);
		assertEquals(1f, Utils.approach(1.5f, 1f, 2f, 1f, 1f), 0f);
	}
}
