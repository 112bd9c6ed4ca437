/*
 * Loads battle objectives once for the class and reads the resulting specs and groups from the
 * spec store. After each test, the files a test wrote are deleted. The last test writes its own
 * objectives file at the same path as the game's, with one key left out, and expects the load to
 * stop with an exception naming that key.
 */
package com.fs.starfarer.loading;

import static org.junit.Assert.*;

import org.json.JSONException;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.api.impl.combat.BaseBattleObjectiveEffect;
import com.fs.starfarer.loading.specs.BattleObjectiveGroup;
import com.fs.starfarer.loading.specs.BattleObjectiveSpec;

/** data/config/battle_objectives.json as the start loads it. */
public class BattleObjectivesTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadBattleObjectives();
	}

	@After
	public void clean() {
		GameFiles.deleteAll();
	}

	@Test
	public void specsAreReadWithTheirKeysAndMakeANewEffectEachCall() {
		BattleObjectiveSpec spec = SpecStore.getSpec(BattleObjectiveSpec.class, "relay_station");
		assertEquals("Relay Station", spec.getName());
		assertEquals(10, spec.getCaptureTime(), 0);
		assertEquals(0.05f, spec.getBattleSizeFractionBonus(), 0);
		assertTrue(spec.createEffect() instanceof BaseBattleObjectiveEffect);
		// Each createEffect call must build a new instance.
		assertNotSame(spec.createEffect(), spec.createEffect());
	}

	@Test
	public void theGroupPicksByWeightAndPickDifferentGivesAnother() {
		BattleObjectiveGroup group = SpecStore.getSpec(BattleObjectiveGroup.class, "standard");
		int relay = 0;
		// With weights 3 and 1, about 3000 of the 4000 picks should be relay_station; 2700 to 3300
		// leaves room for randomness.
		for (int i = 0; i < 4000; i++) {
			if (group.pick().getId().equals("relay_station")) relay++;
		}
		// weights 3 and 1
		assertTrue("" + relay, relay > 2700 && relay < 3300);
		WeightedItem item = group.pick();
		for (int i = 0; i < 20; i++) {
			// pickDifferent must never return the id it was given, in any of the 20 tries.
			assertNotEquals(item.getId(), group.pickDifferent(item).getId());
		}
	}

	@Test
	public void aMissingKeyStopsTheLoad() throws Exception {
		// Every objective key is present except captureTime.
		GameFiles.write("data/config/battle_objectives.json", "{\"objectives\":{\"x\":{\"name\":\"X\", \"icon\":\"i.png\","
				+ " \"sprite\":\"s.png\", \"spriteScale\":1, \"battleSizeFractionBonus\":0, \"effectClass\":\"E\"}}, \"groups\":{}}");
		try {
			ResourceLoaderState.loadBattleObjectives();
			fail();
		} catch (JSONException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("captureTime"));
		}
	}
}
