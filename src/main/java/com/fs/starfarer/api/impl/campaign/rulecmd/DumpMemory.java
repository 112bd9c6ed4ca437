/*
 * Rule command that writes every memory in the map to the log at info level: a header line for
 * each memory, then one indented line for each key.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.CommandPlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;

/** Logs every value of every memory; as a condition it always holds. */
public class DumpMemory implements CommandPlugin {

	private static Logger log = Logger.getLogger(DumpMemory.class);

	public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
		// An empty memory map logs nothing.
		for (Map.Entry<String, MemoryAPI> entry : memoryMap.entrySet()) {
			log.info("Memory [" + entry.getKey() + "]:");
			for (String key : entry.getValue().getKeys()) {
				// The value is joined by string concatenation, so a null value prints as "null".
				log.info("    " + key + " = " + entry.getValue().get(key));
			}
		}
		return true;
	}
}
