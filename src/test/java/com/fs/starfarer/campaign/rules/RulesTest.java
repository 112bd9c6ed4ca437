/*
 * Writes a rules.csv of its own through GameFiles, loads it with Rules.loadRules, then matches
 * rules for a trigger against a map of named memories, and deletes the written files after every
 * test. Unqualified $keys are read from the "local" memory and $global.x from "global". The rule
 * with the most matching conditions wins, and ties are picked at random.
 */
package com.fs.starfarer.campaign.rules;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.campaign.rules.RuleAPI;
import com.fs.starfarer.loading.GameFiles;

/** Rules.loadRules on a rules.csv of the test's own, and picking rules against memory. */
public class RulesTest {

	/**
	 * Quoted fields hold several lines: conditions one per line, text alternatives split by an OR
	 * line, and options written order:id:label.
	 */
	private static final String RULES = "id,trigger,conditions,script,text,options\n"
			+ "plain,T,,,Plain.,0:leave:Leave\n"
			+ "one,T,$n >= 2,$seen = true,\"First.\nOR\nSecond.\",\"0:go:Go\n1.5:leave:Leave\"\n"
			+ "twoA,T,\"$n >= 2\n$flag\",,A,\n"
			+ "twoB,T,\"$n != 5\nTestCmd yes\",,B,\n"
			+ "cmdNo,T,TestCmd no,,C,\n"
			+ "other,U,,,Other.,\n";

	private final Map<String, MemoryAPI> memory = new HashMap<String, MemoryAPI>();

	@After
	public void clean() {
		GameFiles.deleteAll();
	}

	private void load(String text) throws Exception {
		GameFiles.write("data/campaign/rules.csv", text);
		Rules.loadRules(null);
	}

	private void set(String key, Object value) {
		// The "local" memory is created on first use.
		memory.computeIfAbsent("local", k -> new Memory()).set(key, value);
	}

	@Test
	public void theBestScoreWinsAndTiesArePickedAtRandom() throws Exception {
		load(RULES);
		set("$n", 3);
		set("$flag", true);
		Set<String> matching = new HashSet<String>();
		for (RuleAPI rule : Rules.getMatchingRules(null, "T", null, memory)) matching.add(((Rule) rule).getId());
		// With $n = 3 and $flag true every T rule matches except cmdNo.
		assertEquals(Set.of("plain", "one", "twoA", "twoB"), matching);

		Set<String> picked = new HashSet<String>();
		for (int i = 0; i < 100; i++) picked.add(Rules.pickBestRule(null, "T", null, memory).getId());
		// twoA and twoB both match two conditions; 100 picks show both, so the tie is picked at
		// random.
		assertEquals(Set.of("twoA", "twoB"), picked);

		set("$n", 5);
		set("$flag", false);
		// With $n = 5 and $flag false, twoA and twoB fail, and one, with its single condition,
		// beats plain with none.
		Rule one = Rules.pickBestRule(null, "T", null, memory);
		assertEquals("one", one.getId());
		assertEquals(2, one.getText().size());
		assertEquals("Second.", one.getText().get(1));
		assertEquals("leave", one.getOptions().get(1).id);
		assertEquals(1.5f, one.getOptions().get(1).order, 0);
		// With "one" passed as the first argument the pick falls to plain.
		assertEquals("plain", Rules.pickBestRule("one", "T", null, memory).getId());
	}

	@Test
	public void conditionsCompareValuesFromMemory() {
		set("$n", 3);
		set("$name", "ann");
		memory.put("global", new Memory());
		memory.get("global").set("$n", 7);
		// $n == 3.0 holds for the integer 3, so numbers compare by value; a bare $key holds when
		// it is set and true, and $global.n reads 7 from the global memory.
		String [] holding = {"$n == 3", "$n == 3.0", "$n != 4", "$n < 4", "$n <= 3", "$n > 2", "$n >= 3",
				"$name == ann", "$global.n > 5", "$name"};
		String [] failing = {"$n == 4", "$n > 3", "$name < 4", "$missing", "$missing == 1", "$global.n < 5"};
		for (String s : holding) assertTrue(s, new Expression(s).isTrueFor("r", null, memory));
		for (String s : failing) assertFalse(s, new Expression(s).isTrueFor("r", null, memory));
	}

	@Test
	public void mistakesInRulesStopTheLoadNamingTheRule() throws Exception {
		String [][] bad = {
				{"b1,T,$a = 1,,,", "rule [b1] has = ('assignment')"},
				{"b2,T,,$a == 1,,", "rule [b2] has == ('equals')"},
				{"b3,T,,,,0:$go:Go", "rule [b3]"},
				{"b4,T,,,,\nb4,T,,,,", "Duplicate rule id: b4"},
		};
		for (String [] b : bad) {
			try {
				load("id,trigger,conditions,script,text,options\n" + b[0] + "\n");
				fail(b[0]);
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(b[1]));
			}
		}
	}

	@Test
	public void memoryValuesExpire() {
		Memory m = new Memory();
		// With an expiry of 2, the value is still there after 1 and gone after 2.5; $b, with no
		// expiry, stays.
		m.set("$a", 1, 2f);
		m.set("$b", 2);
		m.advance(1f);
		assertEquals(1, m.get("$a"));
		m.advance(1.5f);
		assertNull(m.get("$a"));
		assertEquals(2, m.get("$b"));
	}
}
