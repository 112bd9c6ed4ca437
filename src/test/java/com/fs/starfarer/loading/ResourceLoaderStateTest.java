/*
 * Runs the full resource load and checks its results: the derived weapon table in the log, the
 * battle objectives in the spec store and the rules picked from memory. A second test writes a
 * broken weapon file at the game's weapon path and expects the load to fail naming that file.
 */
package com.fs.starfarer.loading;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.campaign.rules.Rules;
import com.fs.starfarer.loading.specs.BattleObjectiveGroup;
import com.fs.starfarer.loading.specs.BattleObjectiveSpec;

/** The start's loading of weapons, battle objectives and rules from the game's files. */
public class ResourceLoaderStateTest {

	@After
	public void clean() {
		GameFiles.deleteAll();
	}

	@Test
	public void loadsWeaponsObjectivesAndRulesAtStart() throws Exception {
		// The appender is attached before the load so the weapon table logged during it lands in
		// the writer.
		StringWriter log = GameFiles.captureLog();
		new ResourceLoaderState().load();

		String text = log.toString();
		assertTrue(text.contains("Derived weapon info"));
		assertTrue(text.contains("SMALL BALLISTIC"));
		for (String name : new String[] {"Light Gun", "Pulse Gun", "Beam Laser", "Missile Rack"}) {
			// Each weapon name must be followed by spaces and a number; (?s) lets .* match across
			// lines.
			assertTrue(name, text.matches("(?s).*" + name + " +\\d+ .*"));
		}
		assertEquals(2, SpecStore.getAll(BattleObjectiveSpec.class).size());
		assertEquals(2, SpecStore.getSpec(BattleObjectiveGroup.class, "standard").getPicker().getItems().size());

		Map<String, MemoryAPI> memory = new HashMap<String, MemoryAPI>();
		memory.put("local", new Memory());
		memory.put("global", new Memory());
		// With $relation at 15 in local memory, two OpenInteractionDialog rules match and
		// greetFriendly is picked as best.
		memory.get("local").set("$relation", 15);
		assertEquals(2, Rules.getMatchingRules(null, "OpenInteractionDialog", null, memory).size());
		assertEquals("greetFriendly", Rules.pickBestRule(null, "OpenInteractionDialog", null, memory).getId());
		// Adding $veteran to global memory makes greetVeteran the best rule.
		memory.get("global").set("$veteran", true);
		assertEquals("greetVeteran", Rules.pickBestRule(null, "OpenInteractionDialog", null, memory).getId());
	}

	@Test
	public void aFileThatFailsToLoadStopsTheStartWithItsName() throws Exception {
		// A weapon file with only an id and specClass, which is expected to fail and stop the
		// start with its path in brackets.
		GameFiles.write("data/weapons/zz_broken.wpn", "{\"id\":\"zz_broken\", \"specClass\":\"laser\"}");
		try {
			new ResourceLoaderState().load();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("[data/weapons/zz_broken.wpn]"));
		}
	}
}
