/*
 * Rule command that sends the player's fleet through the jump point the dialog is with, always to
 * its first listed destination, and then closes the dialog.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import java.util.List;
import java.util.Map;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.CommandPlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.JumpPoint;

/** Takes the player's fleet through the dialog's jump point to its first destination, and closes the dialog. */
public class UseJumpPoint implements CommandPlugin {
	public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
		// With no dialog, or a target of any other kind, the command fails before anything moves.
		if (dialog == null || !(dialog.getInteractionTarget() instanceof JumpPoint)) return false;
		JumpPoint point = (JumpPoint) dialog.getInteractionTarget();
		// A jump point with no destinations fails instead of indexing an empty list.
		if (point.getDestinations().isEmpty()) return false;
		CampaignEngine engine = CampaignEngine.getInstance();
		engine.doHyperspaceTransition(engine.getPlayerFleet(), point, point.getDestinations().get(0));
		// The dialog is dismissed only after the transition call returns.
		dialog.dismiss();
		return true;
	}
}
