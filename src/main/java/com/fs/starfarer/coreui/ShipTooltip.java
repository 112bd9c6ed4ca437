/*
 * Builds the tooltip for an action button on the fleet screen, describing what the action would do
 * to the fleet member the screen currently shows. getTooltipText returns the fixed text when one
 * was given. Otherwise it fills the supplied format string with numbers for that action: repair
 * supplies and days, scuttle yields and the s-mod bonus, or a buy or sell price. For mothball and
 * suspend-repairs it first swaps the format for a string from StarfarerStrings. renderTooltip
 * recomputes the same numbers and marks them as highlights on the panel's renderer. Both methods
 * read fleetPanel.screen.member, so that member must be set before either is called.
 */
package com.fs.starfarer.coreui;

import com.fs.starfarer.Colors;
import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.api.util.Highlights;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.econ.Submarket;
import com.fs.starfarer.campaign.fleet.LogisticsModule;
import com.fs.starfarer.loading.StarfarerStrings;
import com.fs.starfarer.title.input.ShortcutHolder;
import com.fs.starfarer.ui.FleetButton;
import com.fs.starfarer.ui.TooltipPanel;
import com.fs.starfarer.ui.impl.StandardTooltipV2;

import java.awt.Color;

/**
 * Supplies only text and highlights; renderBackground draws nothing.
 */
class ShipTooltip implements StandardTooltipV2.TooltipContent {
   final FleetScreen.FleetPanel fleetPanel;
   /**
    * When non-null, this text replaces all computed text and is highlighted whole in the negative
    * color.
    */
   private final String text;
   /**
    * Selects the branch in both getTooltipText and renderTooltip, and so which arguments the
    * format string receives.
    */
   private final FleetScreen.FleetAction action;
   private final FleetButton button;

   ShipTooltip(FleetScreen.FleetPanel fleetPanel, String text, FleetScreen.FleetAction action, FleetButton button) {
      this.fleetPanel = fleetPanel;
      this.text = text;
      this.action = action;
      this.button = button;
   }

   /**
    * The format parameter is the default template for the action. Each action passes a different
    * number of positional arguments, so the template must have matching placeholders.
    */
   public String getTooltipText(String format) {
      if (this.text != null) {
         return this.text;
      } else {
         String category = "fleetScreen";
         // The template follows the member's current state: the unmothball template also receives
         // a supply cost and a day count, while the mothball template receives only the member
         // type.
         if (this.action == FleetScreen.FleetAction.MOTHBALL) {
            if (this.fleetPanel.screen.member.isMothballed()) {
               format = StarfarerStrings.get(category, "tooltipUnmothball").value;
            } else {
               format = StarfarerStrings.get(category, "tooltipMothball").value;
            }
         }

         boolean repairsNotNeeded = false;
         if (this.action == FleetScreen.FleetAction.SUSPEND_REPAIRS) {
            // With no repair or recovery time left, the not-needed template is used and the switch
            // below returns early, before any supply cost is computed.
            if (this.fleetPanel.screen.member.getRepairTracker().getRemainingRepairAndRecoveryTimeIgnoringLR() <= 0.0F) {
               format = StarfarerStrings.get(category, "tooltipSuspendRepairsNotNeeded").value;
               repairsNotNeeded = true;
            } else {
               format = StarfarerStrings.get(category, "tooltipSuspendRepairs").value;
            }
         }

         // The member type fills the first argument of every template formatted below.
         String memberType = "ship";
         if (this.fleetPanel.screen.member.isFighterWing()) {
            memberType = "fighter wing";
         }

         switch(this.action) {
         case SUSPEND_REPAIRS: {
            if (repairsNotNeeded) {
               // The not-needed template receives the member type in both argument positions.
               return String.format(format, memberType, memberType);
            }

            float remainingTime = this.fleetPanel.screen.member.getRepairTracker().getRemainingRepairAndRecoveryTimeIgnoringLR();
            // Supplies are the remaining days times the daily recovery supply use. For example,
            // 2.4 days at 5 per day gives 12 supplies, and the day count rounds to 2.
            float supplies = remainingTime * LogisticsModule.getRecoverySupplyUsePerDay(this.fleetPanel.screen.member);
            float days = remainingTime;
            // Anything under one day is shown as one day, so the tooltip never reads 0 days. For
            // example, 0.3 days at 5 per day shows 2 supplies over 1 day.
            if (remainingTime < 1.0F) {
               days = 1.0F;
            }

            return String.format(format, memberType, Math.round(supplies), Math.round(days));
         }
         case LOGISTICAL_PRIORITY:
            format = String.format(format, memberType);
            // Upper-cases only the first character of the formatted text, for templates that begin
            // with the member type placeholder, such as "ship".
            return format.substring(0, 1).toUpperCase() + format.substring(1);
         case MOTHBALL:
            // Only unmothballing shows a cost; mothballing formats the member type alone.
            if (this.fleetPanel.screen.member.isMothballed()) {
               float remainingTime = this.fleetPanel.screen.member.getRepairTracker().getRemainingRepairAndRecoveryTimeIgnoringLR();
               float supplies = remainingTime * LogisticsModule.getRecoverySupplyUsePerDay(this.fleetPanel.screen.member);
               float days = remainingTime;
               if (remainingTime < 1.0F) {
                  days = 1.0F;
               }

               return String.format(format, memberType, Math.round(supplies), Math.round(days));
            }

            return String.format(format, memberType);
         case SCUTTLE: {
            float scuttleSupplies = this.fleetPanel.screen.member.getRepairTracker().getSuppliesFromScuttling();
            float scuttleFuel = this.fleetPanel.screen.member.getRepairTracker().getFuelFromScuttling();
            float scuttleMachinery = this.fleetPanel.screen.member.getRepairTracker().getHeavyMachineryFromScuttling();
            // Index 0 is the base and index 1 the scale. The percent is round(scale × 100 × base);
            // for example, a base of 0.5 and a scale of 0.6 gives "30%".
            float[] bonusXP = ScuttleBonus.getBonusXPForScuttling(this.fleetPanel.screen.member);
            float bonusBase = bonusXP[0];
            float bonusScale = bonusXP[1];
            String bonusPercent = Math.round(bonusScale * 100.0F * bonusBase) + "%";
            // The bonus sentence and its fifth argument are added only when both factors are
            // positive, so a zero in either hides the bonus.
            if (bonusBase > 0.0F && bonusScale > 0.0F) {
               format = format + "\n\nYou will also receive %s bonus experience based on the s-mods you've built into this hull.";
               // The int casts truncate, so 12.9 supplies shows as 12, unlike the Math.round used
               // for repair costs.
               return String.format(format, memberType, (int)scuttleSupplies, (int)scuttleFuel, (int)scuttleMachinery, bonusPercent);
            }

            return String.format(format, memberType, (int)scuttleSupplies, (int)scuttleFuel, (int)scuttleMachinery);
         }
         case BUY: {
            Submarket submarket = this.fleetPanel.screen.getFleetPanel().getSubmarket();
            // A null submarket skips the legality check and shows the price. An illegal purchase
            // ignores the template and returns a fixed prefix plus the plugin's explanation.
            if (submarket != null && submarket.getPlugin().isIllegalOnSubmarket(this.fleetPanel.screen.member, SubmarketPlugin.TransferAction.PLAYER_BUY)) {
               String illegalText = submarket.getPlugin().getIllegalTransferText(this.fleetPanel.screen.member, SubmarketPlugin.TransferAction.PLAYER_BUY);
               String prefix = "Unavailable for purchase.\n\n";
               return prefix + illegalText;
            }

            // The buy price is truncated to a whole number, the same way renderTooltip highlights
            // it.
            return String.format(format, memberType, (int)this.fleetPanel.screen.pricer.computeBuyCost(this.fleetPanel.screen.member));
         }
         case SELL: {
            Submarket submarket = this.fleetPanel.screen.getFleetPanel().getSubmarket();
            // Same check as for buying, but for the player-sell direction and with its own prefix.
            if (submarket != null && submarket.getPlugin().isIllegalOnSubmarket(this.fleetPanel.screen.member, SubmarketPlugin.TransferAction.PLAYER_SELL)) {
               String illegalText = submarket.getPlugin().getIllegalTransferText(this.fleetPanel.screen.member, SubmarketPlugin.TransferAction.PLAYER_SELL);
               String prefix = "Can not be sold here.\n\n";
               return prefix + illegalText;
            }

            return String.format(format, memberType, (int)this.fleetPanel.screen.pricer.computeSellCost(this.fleetPanel.screen.member));
         }
         // Give and take show only the member type, with no price.
         case GIVE:
            return String.format(format, memberType);
         case TAKE:
            return String.format(format, memberType);
         default:
            // Any other action returns the template unformatted.
            return format;
         }
      }
   }

   /**
    * The highlight strings must match substrings of the text getTooltipText produced. For that
    * reason each value is computed here with the same rounding or truncation, and a change to one
    * method needs the same change in the other.
    */
   public void renderTooltip(TooltipPanel panel) {
      float remainingTime;
      int days;
      if (this.text != null) {
         // The whole custom text is highlighted as a warning.
         panel.getRenderer().setHighlightColor(Colors.NEGATIVE_HIGHLIGHT);
         panel.getRenderer().setHighlight(this.text);
      } else if (this.action == FleetScreen.FleetAction.SCUTTLE) {
         float scuttleSupplies = this.fleetPanel.screen.member.getRepairTracker().getSuppliesFromScuttling();
         float scuttleFuel = this.fleetPanel.screen.member.getRepairTracker().getFuelFromScuttling();
         float scuttleMachinery = this.fleetPanel.screen.member.getRepairTracker().getHeavyMachineryFromScuttling();
         float[] bonusXP = ScuttleBonus.getBonusXPForScuttling(this.fleetPanel.screen.member);
         float bonusBase = bonusXP[0];
         float bonusScale = bonusXP[1];
         String bonusPercent = Math.round(bonusScale * 100.0F * bonusBase) + "%";
         if (bonusBase > 0.0F && bonusScale > 0.0F) {
            // Colors pair with highlight strings by position. The three yields use the normal
            // color, while the bonus percent and the word "s-mods" from the appended sentence use
            // the story option color.
            panel.getRenderer().setHighlightColors(new Color[]{Colors.HIGHLIGHT, Colors.HIGHLIGHT, Colors.HIGHLIGHT, Misc.getStoryOptionColor(), Misc.getStoryOptionColor()});
            panel.getRenderer().setHighlights(new String[]{"" + (int)scuttleSupplies, "" + (int)scuttleFuel, "" + (int)scuttleMachinery, bonusPercent, "s-mods"});
         } else {
            panel.getRenderer().setHighlightColor(Colors.HIGHLIGHT);
            panel.getRenderer().setHighlights(new String[]{"" + (int)scuttleSupplies, "" + (int)scuttleFuel, "" + (int)scuttleMachinery});
         }
      } else {
         int supplies;
         // Mothballing, as opposed to unmothballing, shows no cost, so it sets no highlights.
         if (this.action == FleetScreen.FleetAction.MOTHBALL) {
            if (this.fleetPanel.screen.member.isMothballed()) {
               remainingTime = this.fleetPanel.screen.member.getRepairTracker().getRemainingRepairAndRecoveryTimeIgnoringLR();
               supplies = Math.round(remainingTime * LogisticsModule.getRecoverySupplyUsePerDay(this.fleetPanel.screen.member));
               // Uses the same one-day minimum and rounding as the text, so the highlighted
               // strings appear verbatim in it.
               days = Math.round(remainingTime < 1.0F ? 1.0F : remainingTime);
               panel.getRenderer().setHighlightColor(Colors.HIGHLIGHT);
               panel.getRenderer().setHighlights(new String[]{"" + supplies, "" + days});
            }
         } else if (this.action == FleetScreen.FleetAction.SUSPEND_REPAIRS) {
            remainingTime = this.fleetPanel.screen.member.getRepairTracker().getRemainingRepairAndRecoveryTimeIgnoringLR();
            supplies = Math.round(remainingTime * LogisticsModule.getRecoverySupplyUsePerDay(this.fleetPanel.screen.member));
            days = Math.round(remainingTime < 1.0F ? 1.0F : remainingTime);
            panel.getRenderer().setHighlightColor(Colors.HIGHLIGHT);
            panel.getRenderer().setHighlights(new String[]{"" + supplies, "" + days});
         } else {
            SubmarketPlugin.TransferAction transferAction;
            String illegalText;
            if (this.action == FleetScreen.FleetAction.BUY) {
               Submarket buySubmarket = this.fleetPanel.screen.getFleetPanel().getSubmarket();
               Highlights buyHighlights;
               if (buySubmarket != null && buySubmarket.getPlugin().isIllegalOnSubmarket(this.fleetPanel.screen.member, SubmarketPlugin.TransferAction.PLAYER_BUY)) {
                  transferAction = SubmarketPlugin.TransferAction.PLAYER_BUY;
                  illegalText = buySubmarket.getPlugin().getIllegalTransferText(this.fleetPanel.screen.member, transferAction);
                  // The plugin may supply its own highlight strings and colors. When it returns
                  // null, the whole illegal-transfer text is highlighted in the negative color
                  // instead. The fixed prefix is never highlighted.
                  buyHighlights = buySubmarket.getPlugin().getIllegalTransferTextHighlights(this.fleetPanel.screen.member, transferAction);
                  if (buyHighlights != null) {
                     panel.getRenderer().setHighlightColors(buyHighlights.getColors());
                     panel.getRenderer().setHighlights(buyHighlights.getText());
                  } else {
                     panel.getRenderer().setHighlights(new String[]{illegalText});
                     panel.getRenderer().setHighlightColor(Colors.NEGATIVE_HIGHLIGHT);
                  }
               } else {
                  // The text and the number come from the same computeBuyCost call with the same
                  // int truncation, so the highlighted string matches the price in the tooltip
                  // text.
                  String costText = "" + (int)this.fleetPanel.screen.pricer.computeBuyCost(this.fleetPanel.screen.member);
                  int buyCost = (int)this.fleetPanel.screen.pricer.computeBuyCost(this.fleetPanel.screen.member);
                  // the cost is shown in the negative color when the player cannot afford it
                  if (CampaignEngine.getInstance().getPlayerFleet().getCargo().getCredits().get() >= buyCost) {
                     panel.getRenderer().setHighlightColor(Colors.HIGHLIGHT);
                  } else {
                     panel.getRenderer().setHighlightColor(Colors.NEGATIVE_HIGHLIGHT);
                  }

                  panel.getRenderer().setHighlight(costText);
               }
            } else if (this.action == FleetScreen.FleetAction.SELL) {
               Submarket sellSubmarket = this.fleetPanel.screen.getFleetPanel().getSubmarket();
               // Same illegal-transfer handling as for buying, but for the player-sell direction.
               if (sellSubmarket != null && sellSubmarket.getPlugin().isIllegalOnSubmarket(this.fleetPanel.screen.member, SubmarketPlugin.TransferAction.PLAYER_SELL)) {
                  transferAction = SubmarketPlugin.TransferAction.PLAYER_SELL;
                  illegalText = sellSubmarket.getPlugin().getIllegalTransferText(this.fleetPanel.screen.member, transferAction);
                  Highlights sellHighlights = sellSubmarket.getPlugin().getIllegalTransferTextHighlights(this.fleetPanel.screen.member, transferAction);
                  if (sellHighlights != null) {
                     panel.getRenderer().setHighlightColors(sellHighlights.getColors());
                     panel.getRenderer().setHighlights(sellHighlights.getText());
                  } else {
                     panel.getRenderer().setHighlights(new String[]{illegalText});
                     panel.getRenderer().setHighlightColor(Colors.NEGATIVE_HIGHLIGHT);
                  }
               } else {
                  // The sell price is always shown in the normal highlight color, with no credit
                  // check, since selling adds credits.
                  String costText = "" + (int)this.fleetPanel.screen.pricer.computeSellCost(this.fleetPanel.screen.member);
                  panel.getRenderer().setHighlightColor(Colors.HIGHLIGHT);
                  panel.getRenderer().setHighlight(costText);
               }
            }
         }
      }

   }

   public void renderBackground(TooltipPanel panel) {
   }

   /**
    * The shortcut comes from the button given at construction.
    */
   public ShortcutHolder.ShortcutKey getShortcut() {
      return this.button.getShortcut();
   }
}
