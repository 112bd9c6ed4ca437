/*
 * Drives interaction dialogs the way the player opens them, with the game's own rules.csv: reach()
 * clicks an entity, advances the campaign up to 1000 steps of 0.05 seconds until a dialog opens,
 * and checks that the dialog's target is that entity. Tests then select option ids and read back
 * the dialog's text and options. Script expressions are also run directly against a plain map of
 * named memories.
 */
package com.fs.starfarer.campaign.ui;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.openal.AL;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.campaign.rules.Option;
import com.fs.starfarer.campaign.BaseCampaignEntity;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.CustomCampaignEntity;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.SectorGen;
import com.fs.starfarer.campaign.rules.Expression;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.loading.ResourceLoaderState;

/** The interaction dialog as a click on an entity opens it, run by the game's rules.csv. */
public class InteractionDialogTest {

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
	}

	private <T> T find(Class<T> type) {
		// Returns the first entity of that type in the current location, or null if there is none.
		for (BaseCampaignEntity e : engine.getCurrentLocation().getAllEntities()) if (type.isInstance(e)) return type.cast(e);
		return null;
	}

	private InteractionDialog reach(BaseCampaignEntity entity) {
		state.clickAt(new Vector2f(entity.getLocation()));
		for (int i = 0; i < 1000 && state.getDialog() == null; i++) state.advance(0.05f);
		assertNotNull("the dialog opens on arrival", state.getDialog());
		assertSame(entity, state.getDialog().getInteractionTarget());
		return state.getDialog();
	}

	private static List<String> ids(List<Option> options) {
		List<String> ids = new ArrayList<String>();
		for (Option o : options) ids.add(o.id);
		return ids;
	}

	private static String lastText(InteractionDialog dialog) {
		// The newest line of dialog text; an empty text list throws.
		return dialog.getText().get(dialog.getText().size() - 1).getText();
	}

	@Test
	public void theRelaysDialogLeadsOnAndCloses() {
		CustomCampaignEntity relay = find(CustomCampaignEntity.class);
		InteractionDialog dialog = reach(relay);
		assertEquals("The comm relay blinks its idle lights at your fleet.", lastText(dialog));
		assertEquals(List.of("relayLog", "leave"), ids(dialog.getOptions()));
		float days = engine.getClock().getElapsedDays();
		// While a dialog is open a full second of advance leaves the clock unchanged.
		state.advance(1f);
		assertEquals("the campaign waits", days, engine.getClock().getElapsedDays(), 0f);

		dialog.optionSelected("relayLog");
		assertEquals("> Read the relay's log", dialog.getText().get(1).getText());
		assertTrue(lastText(dialog).startsWith("The log holds routine traffic"));
		assertEquals(Boolean.TRUE, relay.getMemoryWithoutUpdate().get("$relayRead"));
		assertEquals(List.of("leave"), ids(dialog.getOptions()));
		dialog.optionSelected("leave");
		// The dialog is dismissed by "leave", and the state drops it on its next step.
		state.advance(0.05f);
		assertNull(state.getDialog());

		// Moving the player away makes the next click a new trip and a new arrival.
		engine.getPlayerFleet().setLocation(0f, -800f);
		dialog = reach(relay);
		// The second visit matches a rule that also needs $relayRead, and its two conditions beat
		// the first rule's one.
		assertEquals("two conditions beat one", "The relay has logged nothing new since your last visit.", lastText(dialog));
	}

	@Test
	public void thePlanetTheStarAndTheJumpPointHaveTheirRules() {
		CampaignPlanet planet = null;
		for (BaseCampaignEntity e : engine.getCurrentLocation().getAllEntities()) {
			// Keeps the last non-star planet in the location.
			if (e instanceof CampaignPlanet && !((CampaignPlanet) e).isStar()) planet = (CampaignPlanet) e;
		}
		assertTrue("the planet with a market", lastText(reach(planet)).startsWith("Port control clears your fleet"));
		assertEquals("music_market", state.getMusic().getCurrentMusicSet().getId());
		// "nothing" is taken by no rule, so the dialog is dismissed.
		state.getDialog().optionSelected("nothing");
		assertTrue("an option no rule takes closes the dialog", state.getDialog().isDismissed());
		state.advance(0.05f);
		assertEquals("the location's music again", "music_campaign", state.getMusic().getCurrentMusicSet().getId());

		// The first CampaignPlanet found is the star, which is opened directly without travelling.
		InteractionDialog star = new InteractionDialog((BaseCampaignEntity) find(CampaignPlanet.class));
		star.open();
		assertTrue(lastText(star).startsWith("The star's glare"));

		JumpPoint point = find(JumpPoint.class);
		InteractionDialog jump = reach(point);
		// Either line may appear, since the rule's text has two alternatives.
		assertTrue(List.of("The jump point's wormhole hangs open before your fleet.", "Your navigator plots a course through the wormhole.")
				.contains(lastText(jump)));
		assertEquals(List.of("jump", "leave"), ids(jump.getOptions()));
		jump.optionSelected("jump");
		for (int i = 0; i < 20; i++) state.advance(0.05f);
		assertSame(engine.getHyperspace(), engine.getPlayerFleet().getContainingLocation());
		assertTrue(jump.isDismissed());
	}

	@Test
	public void scriptLinesAssignToTheirMemoryAndRunCommands() {
		Map<String, MemoryAPI> memory = new HashMap<String, MemoryAPI>();
		memory.put("local", new Memory());
		memory.put("global", new Memory());
		// "=" assigns; a $global. prefix writes $count into the global memory, stored as the
		// string "3"; "==" in a script assigns nothing, so $b stays unset.
		new Expression("$a = true").execute("r", null, memory);
		new Expression("$global.count = 3").execute("r", null, memory);
		new Expression("$b == 1").execute("r", null, memory);
		assertEquals(Boolean.TRUE, memory.get("local").get("$a"));
		assertEquals("3", memory.get("global").get("$count"));
		assertNull(memory.get("local").get("$b"));
		// The stored string "3" still compares as a number.
		assertTrue(new Expression("$global.count >= 3").isTrueFor("r", null, memory));

		InteractionDialog dialog = new InteractionDialog((BaseCampaignEntity) find(CustomCampaignEntity.class));
		// DismissDialog runs as a command on the given dialog.
		new Expression("DismissDialog").execute("r", dialog, memory);
		assertTrue(dialog.isDismissed());
	}
}
