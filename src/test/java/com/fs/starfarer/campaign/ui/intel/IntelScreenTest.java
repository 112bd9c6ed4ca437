/*
 * Opens the intel screen on a freshly generated campaign and checks the six intel items it starts
 * with: their order, filtering by tag, entry tooltips, descriptions, and the accept and abandon
 * flow of a mission. Items are found by their private type field through reflection. Everything
 * goes through IntelScreen methods, except for one synthetic key event that tests the Accept
 * shortcut.
 */
package com.fs.starfarer.campaign.ui.intel;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.openal.AL;

import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.SectorGen;
import com.fs.starfarer.campaign.comms.v2.CommsIntelPlugin;
import com.fs.starfarer.campaign.comms.v2.CommsIntelPlugin.IntelType;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.util.input.InputEvent;
import com.fs.starfarer.util.input.InputEventList;

/** The intel screen with the items the campaign adds at its start. */
public class IntelScreenTest {

	private CampaignState state;
	private CampaignEngine engine;

	@BeforeClass
	public static void load() throws Exception {
		AL.create();
		new ResourceLoaderState().load();
	}

	@Before
	public void setUp() throws Exception {
		engine = SectorGen.createSector();
		state = new CampaignState(null, engine);
		// Opened before each test; a second toggle closes it.
		state.toggleIntelScreen();
	}

	private CommsIntelPlugin item(IntelType type) throws Exception {
		java.lang.reflect.Field f = CommsIntelPlugin.class.getDeclaredField("type");
		f.setAccessible(true);
		// Every intel item must be a CommsIntelPlugin, since Field.get throws
		// IllegalArgumentException for any other class; the first item whose type matches is
		// returned, null if none.
		for (IntelInfoPlugin i : engine.getIntel()) if (f.get(i) == type) return (CommsIntelPlugin) i;
		return null;
	}

	private static List<String> texts(IntelTooltip t) {
		List<String> texts = new ArrayList<String>();
		for (IntelTooltip.Element e : t.getElements()) texts.add(e.getText());
		return texts;
	}

	@Test
	public void theScreenListsTheItemsByTierAndFiltersByTag() throws Exception {
		IntelScreen screen = state.getIntelScreen();
		assertEquals(6, engine.getIntel().size());
		List<IntelInfoPlugin> listed = screen.getListedItems();
		// Items are listed by tier, with the sector decay item first and the story item second.
		assertSame(item(IntelType.SECTOR_DECAY), listed.get(0));
		assertSame(item(IntelType.STORY_KANTA), listed.get(1));
		assertTrue(screen.getTags().containsAll(List.of("Bounties", "Missions", "New", "Story", "pirates", "Major events")));

		screen.setTag("Bounties");
		assertEquals(List.of(item(IntelType.PERSON_BOUNTY), item(IntelType.SYSTEM_BOUNTY)), screen.getListedItems());
		screen.setTag("New");
		assertEquals(6, screen.getListedItems().size());
		screen.select(item(IntelType.LOG_ENTRY));
		// Selecting an item marks it read, so the New filter drops from 6 to 5; a null tag clears
		// the filter.
		assertEquals("clicked items are no longer new", 5, screen.getListedItems().size());
		screen.setTag(null);

		IntelTooltip entry = screen.createEntry(item(IntelType.PERSON_BOUNTY));
		assertEquals("Personal Bounty - Lara Ingvald", entry.getElements().get(0).getText());
		IntelTooltip.Element offered = entry.getElements().get(1);
		assertTrue(offered.getText().startsWith("    - Offered by "));
		// The "offered by" line is highlighted in the offering faction's UI color, and the reward
		// line highlights its amount and day count.
		assertEquals(item(IntelType.PERSON_BOUNTY).getFactionForUIColors().getBaseUIColor(), offered.getHighlightColor());
		IntelTooltip.Element reward = entry.getElements().get(2);
		assertEquals("    - 140,000\u00a2 reward, 63 days remaining", reward.getText());
		assertEquals(List.of("140,000\u00a2", "63"), reward.getHighlights());
		assertEquals(Misc.getHighlightColor(), reward.getHighlightColor());

		// The story entry's alternatives are joined by an OR line indented six spaces.
		assertTrue(texts(screen.createEntry(item(IntelType.STORY_KANTA))).contains("      OR"));
		screen.select(item(IntelType.SECTOR_DECAY));
		assertEquals(20, screen.getLargeDescription().getElements().get(0).getTooltip().getElements().size());
		assertEquals(1, screen.getSmallDescription().getElements().size());

		state.advance(0.05f);
		// With the screen open the campaign step leaves the clock at zero.
		assertEquals("the campaign waits", 0f, engine.getClock().getElapsedDays(), 0f);
		state.toggleIntelScreen();
		assertNull(state.getIntelScreen());
	}

	@Test
	public void acceptingAMissionChangesItsDescriptionAndButtons() throws Exception {
		IntelScreen screen = state.getIntelScreen();
		CommsIntelPlugin mission = item(IntelType.ANALYZE_MISSON);
		screen.select(mission);
		// The mission has no large description; the first element of its small description is the
		// Accept button, with T as its shortcut.
		assertNull(screen.getLargeDescription());
		IntelTooltip.Element accept = screen.getSmallDescription().getElements().get(0);
		assertEquals("Accept", accept.getData());
		assertEquals(Keyboard.KEY_T, accept.getShortcut());
		assertTrue(texts(screen.createEntry(mission)).contains("    - 45 days once accepted"));

		screen.buttonPressed("Accept");
		assertTrue(texts(screen.getPrompt()).containsAll(List.of("Are you sure?", "Confirm", "Cancel")));
		// Cancelling the prompt closes it and leaves the mission unaccepted.
		screen.confirm(false);
		assertNull(screen.getPrompt());
		assertEquals("Accept", screen.getSmallDescription().getElements().get(0).getData());

		InputEventList keys = new InputEventList();
		keys.add(new InputEvent(InputEvent.Type.KEY_DOWN, Keyboard.KEY_T, 0, 0));
		// A KEY_DOWN for T presses Accept and opens the prompt again.
		screen.processInput(keys);
		assertNotNull("the shortcut presses Accept", screen.getPrompt());
		screen.confirm(true);
		// Once accepted, the button becomes Abandon and the entry shows the completion step
		// instead of the duration.
		assertEquals("Abandon", screen.getSmallDescription().getElements().get(0).getData());
		assertTrue(texts(screen.createEntry(mission)).contains("    - Scan derelict to complete mission"));

		screen.buttonPressed("Abandon");
		assertTrue(texts(screen.getPrompt()).contains("Are you sure you want to abandon this mission?"));
		screen.confirm(true);
		// Abandoning puts the Accept button back.
		assertEquals("Accept", screen.getSmallDescription().getElements().get(0).getData());
	}
}
