/*
 * Rule command that closes the current interaction dialog and returns true when it did.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import java.util.List;
import java.util.Map;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.CommandPlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;

/** Closes the interaction dialog. */
public class DismissDialog implements CommandPlugin {
	public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
		// With no dialog to close, the command returns false instead of throwing.
		if (dialog == null) return false;
		dialog.dismiss();
		return true;
	}
}
