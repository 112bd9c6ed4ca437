/*
 * Rule command that finds the market whose primary entity is the dialog's target and opens an info
 * panel for it inside the dialog. ShowSubmarket uses the same getMarket lookup.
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
import com.fs.starfarer.campaign.ui.InfoPanelHost;
import com.fs.starfarer.campaign.ui.InteractionDialog;

/** Shows the info screen of the market at the dialog's entity over the dialog. */
public class ShowMarketInfo implements CommandPlugin {
	public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
		MarketAPI market = getMarket(dialog);
		// With no market for this target, the command fails and nothing is shown.
		if (market == null) return false;
		InteractionDialog d = (InteractionDialog) dialog;
		// The panel is offset by 40 in x and 20 in y from the dialog's position, and is 40 shorter
		// than the dialog.
		d.showPanel(new InfoPanelHost(market, d.getPosition().getX() + 40f, d.getPosition().getY() + 20f, d.getPosition().getHeight() - 40f));
		return true;
	}

	/** The market whose entity the dialog is with, or null. */
	public static MarketAPI getMarket(InteractionDialogAPI dialog) {
		// A null dialog gives null and skips the scan.
		if (dialog == null) return null;
		// A linear scan over a copy of all markets. Matching is by identity, so the first market
		// whose primary entity is the very target object wins.
		for (MarketAPI market : CampaignEngine.getInstance().getEconomy().getMarketsCopy()) {
			if (market.getPrimaryEntity() == dialog.getInteractionTarget()) return market;
		}
		return null;
	}
}
