/*
 * Commands get the rule id, the open dialog, the parsed parameters and the memories by key.
 */
package com.fs.starfarer.api.campaign.rules;

import java.util.List;
import java.util.Map;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.util.Misc;

/**
 * A command of rules.csv ("Name param..."), a class of that name in
 * com.fs.starfarer.api.impl.campaign.rulecmd. As a condition, it holds when execute returns true.
 */
public interface CommandPlugin {
	boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap);
}
