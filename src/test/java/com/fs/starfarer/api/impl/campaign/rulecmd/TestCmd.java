/*
 * A rules command that holds only when its first parameter's string is exactly "yes". The dialog,
 * rule id and memory are ignored, and an empty parameter list throws an IndexOutOfBoundsException.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import java.util.List;
import java.util.Map;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.CommandPlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;

/** A rules.csv command for the tests: holds when its parameter is "yes". */
public class TestCmd implements CommandPlugin {
	public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
		return params.get(0).string.equals("yes");
	}
}
