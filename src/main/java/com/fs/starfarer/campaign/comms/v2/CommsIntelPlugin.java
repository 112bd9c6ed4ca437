/*
 * Supplies one entry for the intel screen, with its text, icon, faction, tags and sort tier all
 * set by a single IntelType. The constructor runs applyType, which fixes the icon and faction and
 * picks a random market entity as the map location. The rendering, tag and sort methods then
 * switch on that same type. For ANALYZE_MISSON, an Accept or Abandon button goes through the
 * confirmation prompt, buttonPressConfirmed flips the accepted flag and asks the UI to redraw, and
 * the next render shows the other button and lines. Newness and importance are kept as Boolean
 * fields where null means off.
 */
package com.fs.starfarer.campaign.comms.v2;

import com.fs.starfarer.Colors;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.lwjgl.input.Keyboard;

public class CommsIntelPlugin extends BaseIntelPlugin implements IntelInfoPlugin {
	/**
	 * Each kind gets its own case in every switch below. A new constant needs a case in each of
	 * them, because createIntelInfo and getIntelTags have no default branch and would add nothing
	 * for it.
	 */
	public static enum IntelType {
		STORY_KANTA,
		PERSON_BOUNTY,
		SYSTEM_BOUNTY,
		LOG_ENTRY,
		SECTOR_DECAY,
		ANALYZE_MISSON
	}
	
	private String icon;
	private IntelType type;
	/**
	 * Starts true and is set to null rather than false once the entry stops being new, so isNew
	 * has to test for both null and value.
	 */
	private Boolean newFlag = true;
	/**
	 * Holds either true or null, since setImportant turns false into null; isImportant reads null
	 * as not important.
	 */
	private Boolean important;
	/**
	 * Left null for SECTOR_DECAY, so createIntelInfo falls back to Colors.DEFAULT and getIntelTags
	 * adds no faction id for that kind.
	 */
	private FactionAPI faction;
	private Long playerVisibleTimestamp;
	/**
	 * Returned as is by getMapLocation; applyType sets it to null for SECTOR_DECAY so that kind
	 * has no place on the map.
	 */
	private SectorEntityToken mapLocation = null;
	
	/**
	 * Only changes what ANALYZE_MISSON renders; buttonPressConfirmed sets it on Accept and clears
	 * it on Abandon.
	 */
	boolean accepted = false;
	
	public CommsIntelPlugin(IntelType type) {
		applyType(type);
	}
	
	/**
	 * Picks one of four kinds through the picker; STORY_KANTA and SECTOR_DECAY can only come from
	 * the typed constructor.
	 */
	public CommsIntelPlugin() {
		WeightedRandomPicker<IntelType> typePicker = new WeightedRandomPicker<IntelType>();
		typePicker.add(IntelType.PERSON_BOUNTY);
		typePicker.add(IntelType.SYSTEM_BOUNTY);
		typePicker.add(IntelType.LOG_ENTRY);
		typePicker.add(IntelType.ANALYZE_MISSON);
		
		type = typePicker.pick();
		applyType(type);
	}
	
	/**
	 * Sets the type, then the map location, then the icon and faction. A market entity is picked
	 * for every kind and then dropped for SECTOR_DECAY.
	 */
	private void applyType(IntelType type) {
		this.type = type;
		
		//Make faction list to pick from
		WeightedRandomPicker<String> facPicker = new WeightedRandomPicker<String>();
		facPicker.add("luddic_church");
		facPicker.add("hegemony");
		facPicker.add("tritachyon");
		facPicker.add("persean");
		facPicker.add("independent");
		facPicker.add("sindrian_diktat");
		
		//Copy all markets and...
		WeightedRandomPicker<SectorEntityToken> marketPicker = new WeightedRandomPicker<SectorEntityToken>();
		// Each market adds its primary entity, so the location is always a market's primary entity
		// rather than a free point.
		for (MarketAPI market : Global.getSector().getEconomy().getMarketsCopy())
			marketPicker.add(market.getPrimaryEntity());
		
		//pick some random place
		mapLocation = marketPicker.pick();
		
		//Sector decay has no map location
		if (type == IntelType.SECTOR_DECAY)
			mapLocation = null;
		
		// Bounty and analyze kinds take a random faction id from facPicker, STORY_KANTA and
		// LOG_ENTRY use fixed ids, and SECTOR_DECAY sets none. Some icons are file paths, others
		// are looked up by category in the settings.
		switch (type) {
			case STORY_KANTA:
				icon = "graphics/portraits/characters/kanta.png";
				faction = Global.getSector().getFaction("pirates");
				break;
			
			case PERSON_BOUNTY:
				icon = "graphics/portraits/portrait_pirate03.png";
				faction = Global.getSector().getFaction(facPicker.pick());
				break;
			
			case SYSTEM_BOUNTY:
				icon = "graphics/icons/markets/bounty.png";
				faction = Global.getSector().getFaction(facPicker.pick());
				break;
			
			case LOG_ENTRY:
				icon = StarfarerSettings.getCategoryString("intel_categories", "fleet_log");
				faction = Global.getSector().getFaction("derelict");
				break;
				
			case SECTOR_DECAY:
				icon = StarfarerSettings.getCategoryString("intel_categories", "important");
				break;
				
			case ANALYZE_MISSON:
				icon = StarfarerSettings.getCategoryString("campaignMissions", "analyze_entity");
				faction = Global.getSector().getFaction(facPicker.pick());
				break;
		}
	}
	
	@Override
	public void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode) {
		float opad = 10f;		Color h = Misc.getHighlightColor();
		float small = 3f;		Color g = Misc.getGrayColor();
								Color t = Misc.getNegativeHighlightColor();
		// Titles use the player faction's UI color; FAC drops back to Colors.DEFAULT when faction
		// is null.
		Color PLAYER = Global.getSector().getPlayerFaction().getBaseUIColor();
		Color FAC = Colors.DEFAULT;
		if (faction != null) FAC = faction.getBaseUIColor();
		
		switch (type) {
			case STORY_KANTA:
				info.setParaSmallInsignia();
				info.addPara("Something is Rotten in the Den", faction.getBaseUIColor(), 0);
				info.setParaFontDefault();
				
				// Each setBulletedListMode call sets the prefix for the paragraphs that follow it.
				// The spaces-only prefix lines "OR" up with the dashed items, and null ends list
				// mode.
				info.setBulletedListMode("    - "); {
					info.addPara("Speak with Kanta", g, small);
				} info.setBulletedListMode("      "); {
					info.addPara("OR", g, 0f);
				} info.setBulletedListMode("    - "); {
					info.addPara("Report your findings to a Hegemony officer", g, 0f);
				} info.setBulletedListMode(null);
			
				info.setParaFontDefault();
				break;
				
			case PERSON_BOUNTY:
				info.addPara("Personal Bounty - Lara Ingvald", PLAYER, 0);
				
				// highlightLast colors only the faction's display name at the end of the line in
				// the faction color; the rest of the line stays gray.
				LabelAPI offeredBy = info.addPara("    - Offered by " + faction.getDisplayNameWithArticle(), g, small);
				offeredBy.setHighlightColor(faction.getBaseUIColor());
				offeredBy.highlightLast(faction.getDisplayName());
				
				// Each %s is filled in order and drawn in the highlight color while the text
				// around it stays gray, so the line reads "- 140,000¢ reward, 63 days remaining"
				// with both numbers highlighted.
				info.addPara("    - %s reward, %s days remaining", 0f, g, h, "140,000\u00a2", "63");
				break;
	
			case SYSTEM_BOUNTY:
				info.addPara("System Bounty - Corvus", PLAYER, 0);
				
				LabelAPI offeredBy2 = info.addPara("    - Offered by " + faction.getDisplayNameWithArticle(), g, small);
				offeredBy2.setHighlightColor(faction.getBaseUIColor());
				offeredBy2.highlightLast(faction.getDisplayName());
				
				info.addPara("    - %s base reward per frigate", 0f, g, h, "1,647\u00a2");
				info.addPara("    - %s days remaining", 0f, g, h, "45");
				break;
				
			case LOG_ENTRY:
				info.addPara("Derelict Survey Ship Discovered", PLAYER, 0);
				info.addPara("    - %s days ago", small, g, h, "32");
				break;
				
			case SECTOR_DECAY:
				info.setParaInsigniaLarge();
				info.addPara("Sector Decay - Minimal", new Color(155, 155, 155), 0);
				info.setParaFontDefault();
				
				info.addPara("    - No effect on stability", g, small);
				info.addPara("    - No effect on ship quality", g, 0f);
				info.addPara("    - No effect on pirate activity", g, 0f);
				
				info.setParaFontDefault();
				break;
				
			case ANALYZE_MISSON:
				info.addPara("Analyze Derelict - Archibald's Star", PLAYER, 0);
				
				LabelAPI offeredBy3 = info.addPara("    - Offered by " + faction.getDisplayNameWithArticle(), g, small);
				offeredBy3.setHighlightColor(faction.getBaseUIColor());
				offeredBy3.highlightLast(faction.getDisplayName());
				
				info.addPara("    - %s reward", 0f, g, h, "120,000\u00a2");
				
				// After acceptance the entry shows the countdown and the objective; before it,
				// only the length of the deadline that acceptance would start.
				if (accepted) {
					info.addPara("    - %s days remaining", 0f, g, h, "45");
					info.addPara("    - Scan derelict to complete mission", 0f, g, h, "45");
				} else {
					info.addPara("    - %s days once accepted", 0f, g, h, "45");
				}
				
				break;
		}
	}
	
	/**
	 * Only SECTOR_DECAY gets the large description panel.
	 */
	public boolean hasLargeDescription() {
		if (type == IntelType.SECTOR_DECAY)
			return true;
		return false;
	}
	
	public void createLargeDescription(CustomPanelAPI panel, float width, float height) {
		TooltipMakerAPI info = panel.createUIElement(width, height, true);
		
		float opad = 10f;		Color h = Misc.getHighlightColor();
		float small = 3f;		Color g = Misc.getGrayColor();
								Color t = Misc.getNegativeHighlightColor();
		
		// Adds twenty copies of the paragraph for every kind but ANALYZE_MISSON, where the break
		// on the first pass adds none.
		for (int j = 0; j < 20; j++) {
			if (type == IntelType.ANALYZE_MISSON)
				break;
			
			info.addPara("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.", 0f);
		}
		
		// Each button id is the same string as its label, and createConfirmationPrompt and
		// buttonPressConfirmed match on those exact strings.
		if (type == IntelType.ANALYZE_MISSON) {
			if (accepted) {
				info.addButton("Abandon", "Abandon",
						faction.getBaseUIColor(), 
						faction.getDarkUIColor(), 
						120f, 20f, opad
				);
			} else {
				info.addButton("Accept", "Accept",
						faction.getBaseUIColor(), 
						faction.getDarkUIColor(), 
						120f, 20f, opad
				).setShortcut(Keyboard.KEY_T, true);
			}
		}
		
		// The element is only shown once it is added to the panel, anchored at its top-left
		// corner.
		panel.addUIElement(info).inTL(0, 0);
	}
	
	public boolean hasSmallDescription() {
		return true;
	}
	
	public String getSmallDescriptionTitle() {
		return null;
	}
	
	public void createSmallDescription(TooltipMakerAPI info, float width, float height) {
		float opad = 10f;		Color h = Misc.getHighlightColor();
		float small = 3f;		Color g = Misc.getGrayColor();
								Color t = Misc.getNegativeHighlightColor();
		
		// Runs at most once: one paragraph for most kinds, none for ANALYZE_MISSON.
		for (int j = 0; j < 1; j++) {
			if (type == IntelType.ANALYZE_MISSON)
				break;
			
			info.addPara("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.", 0f);
		}
		
		if (type == IntelType.ANALYZE_MISSON) {
			if (accepted) {
				info.addButton("Abandon", "Abandon",
						faction.getBaseUIColor(), 
						faction.getDarkUIColor(), 
						120f, 20f, opad
				);
			} else {
				info.addButton("Accept", "Accept",
						faction.getBaseUIColor(), 
						faction.getDarkUIColor(), 
						120f, 20f, opad
				).setShortcut(Keyboard.KEY_T, true);
			}
		}
	}
	
	public SectorEntityToken getMapLocation(SectorMapAPI map) {
		return mapLocation;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public Color getBackgroundGlowColor() {
		return null;
	}
	
	public boolean shouldRemoveIntel() {
		return false;
	}

	/**
	 * Builds a new set on each call: status tags first, then category tags by kind, plus the
	 * faction id for every kind that has a faction.
	 */
	public Set<String> getIntelTags(SectorMapAPI map) {
		Set<String> tags = new HashSet<String>();
		
		if (isImportant()) 
			tags.add("Important");
		if (isNew())
			tags.add("New");
		
		switch (type) {
			case STORY_KANTA:
				tags.add("Missions");
				tags.add("Story");
				tags.add(faction.getId());
				break;
			case PERSON_BOUNTY:
				tags.add("Bounties");
				tags.add(faction.getId());
				break;
			case SYSTEM_BOUNTY:
				tags.add("Bounties");
				tags.add(faction.getId());
				break;
			case LOG_ENTRY:
				tags.add("Fleet log");
				tags.add("Exploration");
				break;
			case SECTOR_DECAY:
				tags.add("Major events");
				break;
			case ANALYZE_MISSON:
				tags.add("Missions");
				tags.add("Exploration");
				tags.add(faction.getId());
				break;
		}
		
		return tags;
	}
	
	//Important toggle code
	public boolean canTurnImportantOff() {
		return true;
	}
	public String getImportantIcon() {
		return null;
	}
	public boolean isImportant() {
		// Treats null as not important, so the Boolean is never unboxed when it is null.
		if (important != null && important) 
			return true;
		return false;
	}
	public boolean hasImportantButton() {
		return true;
	}
	public void setImportant(Boolean important) {
		this.important = important;
		// Turns false into null so the field only ever holds true or null.
		if (this.important != null && !this.important) {
			this.important = null;
		}
	}
	public void setImportantIcon(String string) {
		
	}
	
	public FactionAPI getFactionForUIColors() {
		return faction;
	}
	
	/**
	 * Every button opens a confirmation dialog, so a press only takes effect after the player
	 * confirms or cancels.
	 */
	public boolean doesButtonHaveConfirmDialog(Object buttonId) {
		return true;
	}

	public float getConfirmationPromptWidth(Object buttonId) {
		return 550;
	}

	public void createConfirmationPrompt(Object buttonId, TooltipMakerAPI prompt) {
		// Only Accept warns about the reputation penalty; any id other than these two leaves the
		// prompt empty.
		if (buttonId.equals("Accept")) {
			prompt.setParaInsigniaLarge();
			prompt.addPara("Abandoning or not completing the mission after accepting it will result in a reputation penalty.", 0);
			prompt.addPara("Are you sure?", 10);
		} else if (buttonId.equals("Abandon")) {
			prompt.setParaInsigniaLarge();
			prompt.addPara("Are you sure you want to abandon this mission?", 0);
		}
	}

	public String getConfirmText(Object buttonId) {
		return "Confirm";
	}
	
	public String getCancelText(Object buttonId) {
		return "Cancel";
	}
	
	public void buttonPressConfirmed(Object buttonId, IntelUIAPI ui) {
		System.out.println("CONFIRM " + buttonId);
		// Flips accepted and then redraws the item, so the list text and buttons switch between
		// the pre- and post-acceptance forms.
		if (buttonId.equals("Accept")) {
			accepted = true;
			ui.updateUIForItem(this);
		} else if (buttonId.equals("Abandon")) {
			accepted = false; 
			ui.updateUIForItem(this);
		}
	}
	public void buttonPressCancelled(Object buttonId, IntelUIAPI ui) {
		System.out.println("CANCEL " + buttonId);
	}
	
	public Long getPlayerVisibleTimestamp() {
		return playerVisibleTimestamp;
	}
	public void setPlayerVisibleTimestamp(Long timestamp) {
		playerVisibleTimestamp = timestamp;
	}
	public void reportPlayerClickedOn() {
		// Clearing the flag keeps isNew false from now on, until setNew(true) restores it.
		newFlag = null;
	}
	public void reportMadeVisibleToPlayer() {
		
	}
	public boolean isNew() {
		Long timestamp = getPlayerVisibleTimestamp();
		// A missing timestamp is measured from 0 instead of failing. For example, an entry made
		// visible 3 days ago and never clicked counts as new, but one made visible 5 days ago does
		// not.
		if (timestamp == null) timestamp = 0L;
		float days = Global.getSector().getClock().getElapsedDaysSince(timestamp);

		if (newFlag != null && newFlag && days < 5f) {
			return true;
		}
		return false;
	}
	public void setNew(boolean isNew) {
		if (isNew) {
			newFlag = true;
		} else {
			newFlag = null;
		}
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public IntelSortTier getSortTier() {
		switch (type) {
			case STORY_KANTA:
				return IntelSortTier.TIER_1;
			case PERSON_BOUNTY:
				return IntelSortTier.TIER_2;
			case SYSTEM_BOUNTY:
				return IntelSortTier.TIER_2;
			case LOG_ENTRY:
				return IntelSortTier.TIER_2;
			case SECTOR_DECAY:
				return IntelSortTier.TIER_0;
			case ANALYZE_MISSON:
				return IntelSortTier.TIER_2;
		}
		// Covers the case where no branch returns, which the compiler requires after a switch on
		// an enum.
		return IntelSortTier.TIER_2;
	}
	
	public void reportRemovedIntel() {
		
	}
	public String getSortString() {
		return null;
	}
	public List<ArrowData> getArrowData() {
		return null;
	}
	public boolean autoAddCampaignMessage() {
		return true;
	}
	public String getCommMessageSound() {
		return null;
	}
	/**
	 * The entry is allowed to show whether or not the player is in relay range.
	 */
	public boolean canMakeVisibleToPlayer(boolean playerInRelayRange) {
		return true;
	}
}
