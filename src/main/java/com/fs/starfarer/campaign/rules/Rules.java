/*
 * Loads dialog rules from the rules.csv table into a static map keyed by trigger, then matches
 * them against dialog memory. loadRules fills that map by clearing it and parsing each row's
 * conditions, text, options and script into a Rule, then warns about variables referenced only
 * once. getMatchingRules returns every rule whose conditions all hold, while pickBestRule keeps
 * only the top-scoring passing rules and chooses one at random. Both matchers read the per-trigger
 * lists that loadRules filled and skip any rule whose id equals the id passed in.
 */
package com.fs.starfarer.campaign.rules;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.campaign.rules.Option;
import com.fs.starfarer.api.campaign.rules.RuleAPI;
import com.fs.starfarer.api.impl.campaign.DebugFlags;
import com.fs.starfarer.api.impl.campaign.rulecmd.DumpMemory;
import com.fs.starfarer.api.util.CountingMap;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.scripts.ScriptStore;
import com.fs.starfarer.settings.StarfarerSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rules {
	
	public static final java.lang.String ALWAYS_BEST_MATCH_KEY = "ALWAYS_BEST_MATCH";

	private static Logger log = Logger.getLogger(Rules.class);
	/**
	 * Trigger to rules in load order; getRulesForTrigger adds an empty list for any trigger it is
	 * asked about, even one no row uses.
	 */
	private static Map<java.lang.String, List<Rule>> rulesByTrigger = new HashMap<>();
	
	/**
	 * Optional source of randomness for the next pickBestRule call only; that call sets it back to
	 * null, so it must be set again before each pick that should use it.
	 */
	public static Random random = null;
	
	/**
	 * Conditions are checked in order and checking stops at the first false one, so later
	 * conditions of a failing rule are never evaluated.
	 */
	public static List<RuleAPI> getMatchingRules(java.lang.String id, java.lang.String trigger, InteractionDialogAPI dialog, Map<java.lang.String, MemoryAPI> memoryMap) {
		List<RuleAPI> matches = new ArrayList<RuleAPI>();
		
		StarfarerSettings.ensureLoaded();
		boolean print = DebugFlags.PRINT_RULES_DEBUG_INFO;
		List<Rule> triggerList = getRulesForTrigger(trigger);
		if (print) log.info("Looking for all matches");
		if (print) {
			log.info("Memory:");
			new DumpMemory().execute(null, null, null, memoryMap);
		}
		if (print) log.info("Found " + triggerList.size() + " rules for trigger [" + trigger + "]");
		for (Rule rule: triggerList) {
			if (rule.getId().equals(id)) continue;
			if (print) log.info("Checking rule: " + rule.getId());
			if (print) log.info("Conditions: " + rule.getConditionsText());
			boolean allTrue = true;
			for (Expression condition : rule.getConditions()) {
				if (!condition.isTrueFor(rule.getId(), dialog, memoryMap)) {
					if (print) log.info("Failed condition: " + condition.getString());
					allTrue = false;
					break;
				}
			}
			
			if (allTrue) {
				if (print) log.info("All conditions passed");
				matches.add(rule);
			}
		}
		if (print) log.info("Number of matches: " + matches.size());
		return matches;
	}
	
	/**
	 * A rule's score is the sum of getScore over its conditions plus its own score bonus, and only
	 * rules whose conditions all pass take part.
	 */
	public static Rule pickBestRule(java.lang.String id, java.lang.String trigger, InteractionDialogAPI dialog, Map<java.lang.String, MemoryAPI> memoryMap) {
		WeightedRandomPicker<Rule> picker = new WeightedRandomPicker<>();
		// Starting at 0 means a passing rule with a negative total is never added. Example with
		// scores 0, 3, 3: the first rule joins the empty picker, the second clears it and becomes
		// the only entry, and the third ties and joins it.
		int bestScore = 0;
		
		StarfarerSettings.ensureLoaded();
		boolean print = DebugFlags.PRINT_RULES_DEBUG_INFO;
		List<Rule> triggerList = getRulesForTrigger(trigger);
		if (print) log.info("Looking for best match");
		if (print) {
			log.info("Memory:");
			new DumpMemory().execute(null, null, null, memoryMap);
		}
		if (print) log.info("Found " + triggerList.size() + " rules for trigger [" + trigger + "]");
		for (Rule rule: triggerList) {
			if (rule.getId().equals(id)) continue;
			if (print) log.info("Checking rule: " + rule.getId());
			if (print) log.info("Conditions: " + rule.getConditionsText());
			boolean allTrue = true;
			int score = 0;
			for (Expression condition : rule.getConditions()) {
				if (condition.isTrueFor(rule.getId(), dialog, memoryMap)) {
					score += condition.getScore();
					continue;
				}
				if (print) log.info("Failed condition: " + condition.getString());
				allTrue = false;
				break;
			}
			
			if (allTrue) {
				score += rule.getScoreBonus();
				if (print) log.info("All conditions passed, score " + score);
				if (score == bestScore) {
					picker.add(rule);
				} else if (score > bestScore) {
					picker.clear();
					picker.add(rule);
					bestScore = score;
				}
			}
		}
		if (picker.getItems().size() > 0) {
			if (print) log.info("Number of matches with same score: " + picker.getItems().size() + ", picking one randomly.");
		} else {
			if (print) log.info("No matches");
		}
		
		Rule rule;
		// Uses the caller-supplied random when set, otherwise the picker's own randomness.
		if (random != null) {
			rule = picker.pick(random);
		} else {
			rule = picker.pick();
		}
		// the random is only used for a single pick
		random = null;
		if (rule != null && print) log.info("Picked: " + rule.getId());
		return rule;
	}
	
	/**
	 * Returns the stored list itself, so adding to the result, as loadRules does, changes what
	 * later lookups see.
	 */
	public static List<Rule> getRulesForTrigger(java.lang.String trigger) {
		List <Rule> result = rulesByTrigger.get(trigger);
		if (result == null) {
			result = new ArrayList<>();
			rulesByTrigger.put(trigger, result);
		}
		return result;
	}
	
	
	/**
	 * Clearing first makes a reload replace all rules rather than merge with earlier ones.
	 */
	public static void loadRules(ResourceLoaderState rls) throws IOException, JSONException {
		rulesByTrigger.clear();
		
		log.info("Loading rules.csv");
		
		List<java.lang.String> req = new ArrayList<>();
		req.add("id");
		JSONArray all = LoadingUtils.loadCsv(req, "data/campaign/rules.csv", true, true);
		
		Map<java.lang.String, java.lang.String> varToRuleId = new LinkedHashMap<java.lang.String, java.lang.String>();
		CountingMap<java.lang.String> varCount = new CountingMap<java.lang.String>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.getJSONObject(i);
			java.lang.String id = row.getString("id");
			// Rows whose id starts with # are skipped entirely.
			if (id.startsWith("#")) continue;
			java.lang.String trigger = row.getString("trigger");
			
			log.info("Loading rule: " + id);
			
			// Carriage returns are stripped so CRLF text splits like LF text; the copy passed to
			// Rule joins the lines with spaces.
			java.lang.String conditionsText = row.getString("conditions").replaceAll("\\r", "").trim();
			Rule rule = new Rule(id, trigger, conditionsText.replaceAll("\\n", " "));
			
			
			// Each non-empty line not starting with # becomes one condition Expression.
			for (java.lang.String line : conditionsText.split("\\n")) {
				if (line.isEmpty()) continue;
				if (line.trim().startsWith("#")) continue;
				
				Expression condition = new Expression(line.trim());
				
				rule.getConditions().add(condition);
				
				// an assignment in the conditions is most likely an error
				if (condition.getOperatorEnum() == Operator.ASSIGNMENT) {
					throw new RuntimeException("rule [" + id + "] has = ('assignment') operator in its conditions, this is most likely an error");
				}
				
				// Removing "entity." makes, for example, $entity.foo and $foo count as the same
				// variable; varToRuleId keeps the last rule id that used it.
				if (condition.getFirst() != null && condition.getFirst().isVariable()) {
					java.lang.String ref = condition.getFirst().string.replace("entity.", "");
					varCount.add(ref);
					varToRuleId.put(ref, id);
				}
				if (condition.getSecond() != null && condition.getSecond().isVariable()) {
					java.lang.String ref = condition.getSecond().string.replace("entity.", "");
					varCount.add(ref);
					varToRuleId.put(ref, id);
				}
				if (condition.getCommandParams() != null) {
					for (Misc.Token p : condition.getCommandParams()) {
						if (p.isVariable()) {
							java.lang.String ref = p.string.replace("entity.", "");
							varCount.add(ref);
							varToRuleId.put(ref, id);
						}
					}
				}
			}
			
			// Text is optional, unlike conditions, options and script, which are read with
			// getString and so must be present.
			java.lang.String textText = row.optString("text", null);
			if (textText != null) {
				// Trailing whitespace is trimmed, then lines holding just OR separate
				// alternatives: "Hello\nOR\nHi" yields "Hello" and "Hi".
				java.lang.String [] split = textText.replaceAll("\\s+$", "").split("\nOR\n");
				for (java.lang.String line : split) {
					rule.getText().add(line);
				}
			}
			
			java.lang.String [] optionsLines = row.getString("options").replaceAll("\\r", "").trim().split("\\n");
			for (java.lang.String line : optionsLines) {
				if (line.isEmpty()) continue;
				if (line.trim().startsWith("#")) continue;
				
				// Two fields mean id:text with order 0; any other count is read as order:id:text,
				// so "2:leave:Leave" gives order 2, id leave and text Leave, and the first field
				// must then parse as a float.
				java.lang.String [] split = line.split(Pattern.quote(":"));
				Option option = new Option();
				if (split.length == 2) {
					option.order = 0;
					option.id = split[0];
					option.text = split[1];
				} else {
					option.order = Float.parseFloat(split[0]);
					option.id = split[1];
					option.text = split[2];
				}
				
				if (option.id.startsWith("$")) {
					throw new RuntimeException("Option id starts with $ for rule [" + id + "], this is likely a typo");
				}
				rule.getOptions().add(option);
			}
			
			
			// Script lines are parsed like conditions but are kept as actions in getScript.
			java.lang.String [] scriptLines = row.getString("script").replaceAll("\\r", "").trim().split("\\n");
			for (java.lang.String line : scriptLines) {
				if (line.isEmpty()) continue;
				if (line.trim().startsWith("#")) continue;
				
				Expression condition = new Expression(line.trim());
				rule.getScript().add(condition);
				
				// a comparison in the script is most likely an error
				if (condition.getOperatorEnum() == Operator.EQUAL) {
					throw new RuntimeException("rule [" + id + "] has == ('equals') operator in its script, this is most likely an error");
				}
				
				// Command classes named in scripts are registered with ScriptStore while rules
				// load.
				if (condition.getCommandClass() != null) {
					ScriptStore.registerClass(condition.getCommandClass());
				}
				
				if (condition.getFirst() != null && condition.getFirst().isVariable()) {
					java.lang.String ref = condition.getFirst().string.replace("entity.", "");
					varCount.add(ref);
					varToRuleId.put(ref, id);
				}
				if (condition.getSecond() != null && condition.getSecond().isVariable()) {
					java.lang.String ref = condition.getSecond().string.replace("entity.", "");
					varCount.add(ref);
					varToRuleId.put(ref, id);
				}
				if (condition.getCommandParams() != null) {
					for (Misc.Token p : condition.getCommandParams()) {
						if (p.isVariable()) {
							java.lang.String ref = p.string.replace("entity.", "");
							varCount.add(ref);
							varToRuleId.put(ref, id);
						}
					}
				}
			}
			
			// rule ids must be unique within a trigger
			for (Rule existing : getRulesForTrigger(trigger)) {
				// The check covers only the same trigger, so one id under two different triggers
				// is accepted.
				if (existing.getId().equals(rule.getId())) {
					throw new RuntimeException("Duplicate rule id: " + rule.getId());
				}
			}
			// The rule is added only after every column has parsed, so a thrown error leaves no
			// half-built rule in the map, though rules loaded earlier in the run stay.
			getRulesForTrigger(trigger).add(rule);
		}
		
		// Sorting prints warnings alphabetically. Names containing tag: or $market.mc: are exempt,
		// and any other variable counted exactly once across all conditions and scripts is
		// reported with the rule id recorded for it.
		List<java.lang.String> sorted = new ArrayList<>(varCount.keySet());
		Collections.sort(sorted);
		for (java.lang.String var : sorted) {
			if (var.contains("tag:")) continue;
			if (var.contains("$market.mc:")) continue;
			if (varCount.getCount(var) != 1) continue;
			System.out.println("WARNING: variable [" + var + "] only used once; rule id: [" + varToRuleId.get(var) + "]");
		}
	}
	
}
