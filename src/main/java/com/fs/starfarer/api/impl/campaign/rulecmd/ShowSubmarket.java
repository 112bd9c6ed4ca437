/*
 * Rule command that opens the fleet screen between the player's fleet and a named submarket of the
 * dialog target's market.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import java.util.List;
import java.util.Map;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.CommandPlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.Submarket;
import com.fs.starfarer.campaign.ui.InteractionDialog;
import com.fs.starfarer.coreui.FleetScreen;

/** ShowSubmarket id: the fleet screen over the dialog, with that submarket of the entity's market open. */
public class ShowSubmarket implements CommandPlugin {
	public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
		MarketAPI market = ShowMarketInfo.getMarket(dialog);
		// Fails when there is no market, when the market is not the concrete Market type that can
		// look up submarkets, or when no id was given.
		if (!(market instanceof Market) || params.isEmpty()) return false;
		// The first parameter's string is used as the submarket id; any further parameters are
		// ignored.
		Submarket submarket = ((Market) market).getSubmarket(params.get(0).string);
		// An unknown id fails without opening anything.
		if (submarket == null) return false;
		((InteractionDialog) dialog).showPanel(new FleetScreen(CampaignEngine.getInstance().getPlayerFleet(), submarket));
		return true;
	}
}
